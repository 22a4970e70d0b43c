// Stand-in for Realm's io.realm.RealmChangeListener, written from the app's listeners (RealmLiveData,
// the tone services), because Realm's native library cannot load on this JVM.
package io.realm;

/** Called after a committed write changed the object the listener is registered on. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
