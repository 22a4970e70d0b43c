// Stand-in for Realm's io.realm.RealmObjectSchema, in-memory, because Realm's native library
// cannot load on this JVM. It only records the field names (and primary key) a migration adds.
package io.realm;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fieldNames = new LinkedHashSet<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldNames.add(fieldName);
        if (attributes != null) {
            for (FieldAttribute attribute : attributes) {
                if (attribute == FieldAttribute.PRIMARY_KEY) primaryKey = fieldName;
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> elementType) {
        fieldNames.add(fieldName);
        return this;
    }

    public String getClassName() {
        return className;
    }

    public Set<String> getFieldNames() {
        return Collections.unmodifiableSet(fieldNames);
    }

    /** Name of the field added with FieldAttribute.PRIMARY_KEY, or null. */
    public String getPrimaryKey() {
        return primaryKey;
    }
}
