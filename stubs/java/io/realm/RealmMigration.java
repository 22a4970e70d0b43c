// Stand-in for Realm's io.realm.RealmMigration, written from the app's Migration (db/Migration.kt),
// because Realm's native library cannot load on this JVM. The in-memory store never has old
// data, so nothing calls migrate() on its own.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
