// Stand-in for Realm's io.realm.RealmConfiguration, written from the app's calls (MyApplication
// builds one with a schema version and deleteRealmIfMigrationNeeded), because Realm's native library
// cannot load on this JVM. The in-memory store has no schema or file, so the settings are taken and
// nothing more.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        /**
         * Needs no prior Realm.init here, unlike Realm, whose Builder throws IllegalStateException
         * before init.
         */
        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Schema version must be >= 0");
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
