// Stand-in for Realm's io.realm.FieldAttribute, written from the app's Migration (db/Migration.kt),
// because Realm's native library cannot load on this JVM.
package io.realm;

public enum FieldAttribute {
    /**
     * Only PRIMARY_KEY here; Realm also has INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
