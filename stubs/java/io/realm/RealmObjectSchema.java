// Stand-in for Realm's io.realm.RealmObjectSchema, written from the app's Migration (db/Migration.kt),
// because Realm's native library cannot load on this JVM. The in-memory store has no schema on
// disk, so adding fields changes nothing.
package io.realm;

public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Adds and checks nothing in this stub, unlike Realm, which adds the field to the class's
        // schema.
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> elementType) {
        return this;
    }
}
