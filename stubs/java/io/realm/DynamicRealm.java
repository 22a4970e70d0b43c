// Stand-in for Realm's io.realm.DynamicRealm, written from the app's Migration (db/Migration.kt),
// because Realm's native library cannot load on this JVM. It only carries the schema a migration
// changes.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
