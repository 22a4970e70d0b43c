// Stand-in for Realm's io.realm.FieldAttribute, used by the in-memory Realm replacement,
// because Realm's native library cannot load on this JVM.
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
