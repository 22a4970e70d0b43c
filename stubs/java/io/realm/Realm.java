// Stand-in for Realm's io.realm.Realm, in-memory, written from the app's calls (db/DbAdapter.kt,
// db/RealmHelper.kt, the tone services), because Realm's native library cannot load on this JVM.
// Every getDefaultInstance() is a new closable handle on one shared, process-wide store; closing a
// handle keeps the data. Objects are stored as managed copies
// made by reflection (static and transient fields skipped, new instances from the no-arg
// constructor). A class with an @PrimaryKey field is upserted by that key, updating the stored
// instance in place. Listeners are told after the outermost commit about the objects it stored,
// updated or changed.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Store shared = new Store();

    final Store store;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        // Handles opened before this call keep the old store, unlike Realm, where init leaves open
        // instances and their stored data in place.
        this.store = store;
    }

    /** Starts the store empty, as a new process would (so each Robolectric app start is clean). */
    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required");
        synchronized (Realm.class) {
            shared = new Store();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // The configuration is otherwise ignored in this stub, unlike Realm, which makes it the
        // one getDefaultInstance() opens.
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
    }

    /** A new handle on the store. */
    public static Realm getDefaultInstance() {
        synchronized (Realm.class) {
            // Each call gives a separate handle that works without init and on any thread. Realm
            // instead throws IllegalStateException before init, reference-counts one instance per
            // thread, and throws when an instance is used from another thread.
            return new Realm(shared);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // A closed handle still queries here, unlike Realm, which throws IllegalStateException
        // once the instance is closed.
        return new RealmQuery<>(this, clazz);
    }

    /** Runs the block inside a transaction; if it throws, the transaction is cancelled and the error rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // A block that throws midway keeps its earlier writes in the store here, where Realm's
            // cancel would roll them back.
            if (inTransaction) cancelTransaction();
            throw e;
        }
        if (inTransaction) commitTransaction();
    }

    /** Takes the store's write lock (other threads' writes wait) until commit or cancel. */
    private void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        store.writeLock.lock();
        inTransaction = true;
    }

    private void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction");
        inTransaction = false;
        store.endWrite(true);
    }

    /** Ends the transaction without notifying. Changes already made are NOT rolled back. */
    private void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction");
        inTransaction = false;
        store.endWrite(false);
    }

    public void insertOrUpdate(RealmObject object) {
        // Works outside a transaction by taking its own write, unlike Realm, which throws
        // IllegalStateException unless a write transaction is open.
        put(object);
    }

    /** A deep unmanaged copy (RealmLists and nested objects copied too). */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm");
        synchronized (store) {
            // Unmanaged and deleted objects are copied too, unlike Realm, which throws
            // IllegalArgumentException for anything but a valid managed object.
            return Store.copyOut(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        if (objects == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm");
        List<E> copies = new ArrayList<>();
        synchronized (store) {
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) copies.add(Store.copyOut(object, done));
        }
        return copies;
    }

    public void deleteAll() {
        // Also runs outside a transaction here, while Realm throws IllegalStateException there.
        store.write(() -> {
            for (Class<?> clazz : new ArrayList<>(store.rows.keySet())) store.deleteClass(clazz);
            return null;
        });
    }

    /** Marks this handle closed (an open transaction is cancelled). Stored data and objects stay. */
    @Override
    public void close() {
        if (closed) return;
        if (inTransaction && store.writeLock.isHeldByCurrentThread()) cancelTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private <E extends RealmObject> E put(final E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        return store.write(() -> store.put(object, this, new IdentityHashMap<>()));
    }

    /** The shared in-memory data of one configuration name. */
    static final class Store {
        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

        /** Held by a transaction, and briefly by each write outside one; other writers wait. */
        final ReentrantLock writeLock = new ReentrantLock();
        /** Rows per exact class, in insertion order. Guarded by this. */
        final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
        /** Objects with at least one listener. */
        private final List<RealmObject> observed = new ArrayList<>();
        /** findFirstAsync() placeholders, pending or showing a row. */
        private final List<WeakReference<RealmObject>> placeholders = new ArrayList<>();
        /** Rows stored or updated by put() since the last notification. */
        private final Set<RealmObject> dirty = Collections.newSetFromMap(new IdentityHashMap<>());

        /** Runs op under the write lock; the outermost write notifies when it ends. */
        <T> T write(Supplier<T> op) {
            writeLock.lock();
            try {
                synchronized (this) {
                    return op.get();
                }
            } finally {
                endWrite(true);
            }
        }

        /** Releases one hold of the write lock; on the outermost release, tells listeners. */
        void endWrite(boolean notify) {
            List<Runnable> deliveries = null;
            if (notify && writeLock.getHoldCount() == 1) {
                synchronized (this) {
                    deliveries = collectNotifications();
                }
            }
            writeLock.unlock();
            if (deliveries != null) {
                for (Runnable delivery : deliveries) delivery.run();
            }
        }

        private List<Runnable> collectNotifications() {
            Set<RealmObject> justLoaded = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Iterator<WeakReference<RealmObject>> it = placeholders.iterator(); it.hasNext(); ) {
                RealmObject placeholder = it.next().get();
                if (placeholder == null) {
                    it.remove();
                    continue;
                }
                if (placeholder.realm$pending) {
                    RealmObject row = firstMatch(placeholder.realm$query);
                    if (row == null) continue;
                    placeholder.realm$source = row;
                    placeholder.realm$query = null;
                    placeholder.realm$pending = false;
                    justLoaded.add(placeholder);
                }
                RealmObject source = placeholder.realm$source;
                if (source.realm$deleted) {
                    it.remove();
                    continue;
                }
                for (Field field : fields(source.getClass())) assign(field, placeholder, read(field, source));
            }

            List<Runnable> deliveries = new ArrayList<>();
            for (Iterator<RealmObject> it = observed.iterator(); it.hasNext(); ) {
                final RealmObject object = it.next();
                if (object.realm$pending) continue;
                if (!object.isValid()) {
                    it.remove();
                    continue;
                }
                Object now = snapshot(object, new IdentityHashMap<>());
                boolean changed = justLoaded.contains(object) || dirty.contains(object.realm$row())
                        || !Objects.equals(now, object.realm$snapshot);
                object.realm$snapshot = now;
                if (changed) {
                    for (final RealmObject.Listener listener : object.realm$listeners) {
                        deliveries.add(() -> listener.deliver(object));
                    }
                }
            }
            dirty.clear();
            return deliveries;
        }

        synchronized void addListener(RealmObject object, RealmChangeListener<?> listener) {
            if (object.realm$listeners == null) object.realm$listeners = new CopyOnWriteArrayList<>();
            for (RealmObject.Listener existing : object.realm$listeners) {
                if (existing.listener == listener) return;
            }
            if (object.realm$listeners.isEmpty()) {
                object.realm$snapshot = object.isLoaded() ? snapshot(object, new IdentityHashMap<>()) : null;
                if (!containsIdentity(observed, object)) observed.add(object);
            }
            object.realm$listeners.add(new RealmObject.Listener(listener));
        }

        /** Removes one listener, or all when listener is null. */
        synchronized void removeListener(RealmObject object, RealmChangeListener<?> listener) {
            CopyOnWriteArrayList<RealmObject.Listener> listeners = object.realm$listeners;
            if (listeners == null) return;
            for (RealmObject.Listener existing : listeners) {
                if (listener == null || existing.listener == listener) listeners.remove(existing);
            }
            if (listeners.isEmpty()) removeIdentity(observed, object);
        }

        /** Managed counterpart of object: itself if already stored here, else a stored copy. */
        @SuppressWarnings("unchecked")
        <E extends RealmObject> E put(E object, Realm handle, IdentityHashMap<Object, Object> done) {
            RealmObject row = object.realm$row();
            if (row.realm$store == this && !row.realm$pending && !row.realm$deleted) {
                row.realm$handle = handle;
                return (E) row;
            }
            Object already = done.get(object);
            if (already != null) return (E) already;

            Class<?> clazz = object.getClass();
            RealmObject target = null;
            Field key = primaryKey(clazz);
            if (key != null) {
                Object keyValue = read(key, object);
                for (RealmObject stored : rows(clazz)) {
                    if (Objects.equals(read(key, stored), keyValue)) {
                        target = stored;
                        break;
                    }
                }
            }
            boolean isNew = target == null;
            if (isNew) {
                target = newInstance(clazz);
                target.realm$store = this;
            }
            done.put(object, target);
            for (Field field : fields(clazz)) {
                assign(field, target, managedValue(read(field, object), handle, done));
            }
            target.realm$handle = handle;
            if (isNew) rows(clazz).add(target);
            else dirty.add(target);
            return (E) target;
        }

        private Object managedValue(Object value, Realm handle, IdentityHashMap<Object, Object> done) {
            if (value instanceof RealmObject) return put((RealmObject) value, handle, done);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) list.add(managedValue(element, handle, done));
                return list;
            }
            return value;
        }

        /** Deep unmanaged copy of a model (a placeholder is copied from the row it shows). */
        @SuppressWarnings("unchecked")
        static <E> E copyOut(E value, IdentityHashMap<Object, Object> done) {
            if (value instanceof RealmObject) {
                RealmObject row = ((RealmObject) value).realm$row();
                Object already = done.get(row);
                if (already != null) return (E) already;
                RealmObject copy = newInstance(row.getClass());
                done.put(row, copy);
                for (Field field : fields(row.getClass())) assign(field, copy, copyOut(read(field, row), done));
                return (E) copy;
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) list.add(copyOut(element, done));
                return (E) list;
            }
            return value;
        }

        synchronized <E extends RealmObject> E findFirst(RealmQuery<E> query, Realm handle) {
            E row = firstMatch(query);
            if (row != null) row.realm$handle = handle;
            return row;
        }

        synchronized <E extends RealmObject> List<E> findAll(RealmQuery<E> query, Realm handle) {
            List<E> found = new ArrayList<>();
            for (RealmObject row : rows(query.clazz)) {
                if (query.matches(row)) {
                    row.realm$handle = handle;
                    found.add(query.clazz.cast(row));
                }
            }
            return found;
        }

        synchronized <E extends RealmObject> E findFirstAsync(RealmQuery<E> query, Realm handle) {
            // A stored match comes back at once and already loaded, and no Looper is needed. Realm
            // instead always returns an object that isLoaded() reports false until the query has
            // run, and it throws on a thread without a Looper.
            final E row = findFirst(query, handle);
            if (row != null) {
                // An async query reports its first result to the listeners added meanwhile.
                Looper looper = Looper.myLooper();
                if (looper != null) new Handler(looper).post(() -> {
                    if (row.realm$listeners != null) for (RealmObject.Listener listener : row.realm$listeners) listener.deliver(row);
                });
                return row;
            }
            E placeholder = query.clazz.cast(newInstance(query.clazz));
            placeholder.realm$store = this;
            placeholder.realm$handle = handle;
            placeholder.realm$query = query;
            placeholder.realm$pending = true;
            placeholders.add(new WeakReference<RealmObject>(placeholder));
            return placeholder;
        }

        private <E extends RealmObject> E firstMatch(RealmQuery<E> query) {
            for (RealmObject row : rows(query.clazz)) {
                if (query.matches(row)) return query.clazz.cast(row);
            }
            return null;
        }

        void deleteRow(RealmObject row) {
            List<RealmObject> list = rows.get(row.getClass());
            if (list == null || !removeIdentity(list, row)) throw new IllegalStateException("Object is not stored");
            row.realm$deleted = true;
        }

        void deleteClass(Class<?> clazz) {
            List<RealmObject> list = rows.remove(clazz);
            if (list == null) return;
            for (RealmObject row : list) row.realm$deleted = true;
        }

        private List<RealmObject> rows(Class<?> clazz) {
            List<RealmObject> list = rows.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                rows.put(clazz, list);
            }
            return list;
        }

        /** Comparable picture of an object's stored values, nested objects and lists included. */
        private static Object snapshot(Object value, IdentityHashMap<Object, Boolean> path) {
            if (value instanceof RealmObject) {
                if (path.put(value, Boolean.TRUE) != null) return "<cycle>";
                List<Object> values = new ArrayList<>();
                values.add(value.getClass());
                for (Field field : fields(value.getClass())) values.add(snapshot(read(field, value), path));
                path.remove(value);
                return values;
            }
            if (value instanceof Collection) {
                List<Object> values = new ArrayList<>();
                for (Object element : (Collection<?>) value) values.add(snapshot(element, path));
                return values;
            }
            return value;
        }

        /** Persisted fields: declared below RealmObject, not static, transient or synthetic. */
        static List<Field> fields(Class<?> clazz) {
            List<Field> cached = FIELDS.get(clazz);
            if (cached != null) return cached;
            List<Field> result = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields marked @Ignore are copied here too, unlike Realm, which does not
                    // store them.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            result = Collections.unmodifiableList(result);
            FIELDS.put(clazz, result);
            return result;
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) return field;
            }
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getName());
        }

        private static Field primaryKey(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) return field;
            }
            return null;
        }

        static Object read(Field field, Object target) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void assign(Field field, Object target, Object value) {
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static RealmObject newInstance(Class<?> clazz) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(clazz.getName() + " needs a no-arg constructor", e);
            }
        }

        private static boolean containsIdentity(List<RealmObject> list, RealmObject object) {
            for (RealmObject o : list) {
                if (o == object) return true;
            }
            return false;
        }

        private static boolean removeIdentity(List<RealmObject> list, RealmObject object) {
            for (Iterator<RealmObject> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }
}
