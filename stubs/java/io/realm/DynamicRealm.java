// Stand-in for Realm's io.realm.DynamicRealm, in-memory, because Realm's native library cannot
// load on this JVM. It only carries a schema record for RealmMigration implementations.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    /** A fresh instance with an empty schema record (for calling a RealmMigration by hand). */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("configuration is null");
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
