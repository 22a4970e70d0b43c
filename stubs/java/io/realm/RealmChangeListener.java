// Stand-in for Realm's io.realm.RealmChangeListener, used by the in-memory Realm replacement,
// because Realm's native library cannot load on this JVM.
package io.realm;

/** Called after a committed write changed the object the listener is registered on. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
