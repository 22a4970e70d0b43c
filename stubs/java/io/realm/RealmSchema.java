// Stand-in for Realm's io.realm.RealmSchema, written from the app's Migration (db/Migration.kt),
// because Realm's native library cannot load on this JVM (see RealmObjectSchema).
package io.realm;

public class RealmSchema {

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        // Never null in this stub, unlike Realm, which returns null for a class the schema lacks.
        return new RealmObjectSchema();
    }
}
