// Stand-in for Realm's io.realm.RealmList, in-memory, written from the app's models, because Realm's native library cannot load
// on this JVM. It is a plain ArrayList; in a managed object it holds the managed elements.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        // Null objects gives an empty list, unlike Realm, which throws.
        super(objects == null ? 0 : objects.length);
        if (objects != null) {
            for (E object : objects) add(object);
        }
    }
}
