// Stand-in for io.realm.RealmResults (Realm Java): the real library needs native code that the JVM
// host can't load. The stored objects a query found, as a read-only list.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Removes every object of these results from the store; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        // Needs no open write transaction, unlike Realm, which throws without one.
        for (E object : objects) {
            Realm.remove(object);
        }
        boolean deleted = !objects.isEmpty();
        objects.clear();
        return deleted;
    }
}
