// Stand-in for Realm's io.realm.RealmSchema, in-memory, because Realm's native library cannot
// load on this JVM. It only records what a migration asks for.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** The record for className; created empty on first use (it is never null here). */
    public RealmObjectSchema get(String className) {
        synchronized (classes) {
            RealmObjectSchema schema = classes.get(className);
            if (schema == null) {
                schema = new RealmObjectSchema(className);
                classes.put(className, schema);
            }
            return schema;
        }
    }
}
