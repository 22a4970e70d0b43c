// Stand-in for Realm's io.realm.RealmResults, in-memory, written from db/DbAdapter.kt's findAll(), because Realm's native library cannot
// load on this JVM. Unlike Realm's live results it is a read-only snapshot taken by findAll().
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        // Any thread may read this stub, even after the Realm closes, unlike Realm, which throws
        // IllegalStateException in both cases.
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
