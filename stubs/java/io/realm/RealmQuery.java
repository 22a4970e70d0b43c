// Stand-in for Realm's io.realm.RealmQuery, in-memory, written from the app's queries (db/DbAdapter.kt), because Realm's native library cannot
// load on this JVM. Conditions name the model's Java field (a Kotlin property's backing field,
// e.g. "isShown"), looked up by reflection; rows come back in insertion order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        if (clazz == null) throw new IllegalArgumentException("class is null");
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, v -> Objects.equals(v, value));
    }

    /** Rows whose numeric field is non-null and smaller than value. */
    public RealmQuery<E> lessThan(String fieldName, long value) {
        return addCondition(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    /** The stored (managed) first match, or null. */
    public E findFirst() {
        return realm.store.findFirst(this, realm);
    }

    /** A snapshot of the stored (managed) matches. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.store.findAll(this, realm));
    }

    /**
     * The stored first match if there is one; otherwise a placeholder of the class (not loaded,
     * not valid) that is filled, becomes loaded and valid, and notifies its listeners after the
     * first commit that stores a match. From then on it shows that row's values.
     */
    public E findFirstAsync() {
        return realm.store.findFirstAsync(this, realm);
    }

    boolean matches(RealmObject row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) return false;
        }
        return true;
    }

    private RealmQuery<E> addCondition(String fieldName, Predicate<Object> test) {
        final Field field = Realm.Store.field(clazz, fieldName);
        conditions.add(row -> test.test(Realm.Store.read(field, row)));
        return this;
    }
}
