// Stand-in for Realm's io.realm.RealmObject, in-memory, written from the app's models and db/DbAdapter.kt, because Realm's native library cannot
// load on this JVM. Models extend it; the bookkeeping below lives in transient fields (skipped by
// Gson and by the store's field copying) whose names contain '$' so they never clash with a
// model's Kotlin properties. Default field values (null/false) mean "unmanaged", so an instance
// made without running constructors is still a valid unmanaged object.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {
    /** Store holding this object; null while unmanaged. */
    transient Realm.Store realm$store;
    /** Handle that last returned this object (what getRealm() gives back). */
    transient volatile Realm realm$handle;
    /** Removed from the store. */
    transient volatile boolean realm$deleted;
    /** findFirstAsync() placeholder still waiting for a matching row. */
    transient volatile boolean realm$pending;
    /** For a findFirstAsync() placeholder: the row it shows once found. */
    transient volatile RealmObject realm$source;
    /** For a pending placeholder: the query it waits on. */
    transient RealmQuery<?> realm$query;
    /** Field values when listeners were last told (to detect changes at commit). */
    transient Object realm$snapshot;
    transient CopyOnWriteArrayList<Listener> realm$listeners;

    protected RealmObject() {
    }

    /** The stored row this object stands for (the source row for a bound placeholder). */
    final RealmObject realm$row() {
        RealmObject source = realm$source;
        return source != null ? source : this;
    }

    /** True for unmanaged objects and for stored rows not deleted; false for a pending placeholder. */
    public final boolean isValid() {
        if (realm$store == null) return true;
        if (realm$pending) return false;
        return !realm$row().realm$deleted;
    }

    public static boolean isValid(RealmObject object) {
        return object != null && object.isValid();
    }

    /** False only for a findFirstAsync() placeholder whose row has not been stored yet. */
    public final boolean isLoaded() {
        return realm$store == null || !realm$pending;
    }

    /** The handle that last returned this object; null when unmanaged. */
    public Realm getRealm() {
        return realm$store == null ? null : realm$handle;
    }

    /**
     * Called after a committed write that stored, updated or changed this object (or, for a
     * findFirstAsync() placeholder, when its row first appears). Delivered through a Handler when
     * registered on a Looper thread, otherwise directly on the committing thread.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (realm$store == null) throw new IllegalArgumentException("Only managed objects can have change listeners");
        // Also works on a thread without a Looper, unlike Realm, which throws
        // IllegalStateException there.
        realm$store.addListener(this, listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        // A null listener removes all of them and an unmanaged object is ignored, unlike Realm,
        // which throws IllegalArgumentException for either.
        if (realm$store != null) realm$store.removeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (realm$store != null) realm$store.removeListener(this, null);
    }

    /** Removes the stored row; it (and placeholders showing it) becomes invalid. */
    public final void deleteFromRealm() {
        if (realm$store == null) throw new IllegalArgumentException("Object is not managed by Realm");
        if (!isValid()) throw new IllegalStateException("Object is no longer valid or not loaded");
        final Realm.Store store = realm$store;
        // Runs as its own write, unlike Realm, which throws IllegalStateException outside a write
        // transaction.
        store.write(() -> {
            store.deleteRow(realm$row());
            return null;
        });
    }

    /** One registration: the listener and, if it was added on a Looper thread, its Handler. */
    static final class Listener {
        final RealmChangeListener<?> listener;
        final Handler handler;

        Listener(RealmChangeListener<?> listener) {
            this.listener = listener;
            Looper looper = Looper.myLooper();
            this.handler = looper != null ? new Handler(looper) : null;
        }

        @SuppressWarnings("unchecked")
        void deliver(final RealmObject object) {
            Runnable call = () -> {
                CopyOnWriteArrayList<Listener> current = object.realm$listeners;
                if (object.isValid() && current != null && current.contains(this)) {
                    ((RealmChangeListener<RealmObject>) listener).onChange(object);
                }
            };
            if (handler != null) handler.post(call);
            else call.run();
        }
    }
}
