// Stand-in for io.realm.RealmQuery (Realm Java): the real library needs native code that the JVM
// host can't load. Filters the in-memory store of the Realm stand-in by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> matches = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(List<Object> objects) {
        for (Object object : objects) {
            matches.add((E) object);
        }
    }

    /**
     * An unknown field name throws only when an object is tested; Realm rejects it even when
     * nothing is stored.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        matches.removeIf(object -> !Objects.equals(Realm.get(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        matches.removeIf(object -> !Objects.equals(Realm.get(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        matches.removeIf(object -> !(((Number) Realm.get(object, fieldName)).longValue() < value));
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        matches.removeIf(object -> !(((Number) Realm.get(object, fieldName)).longValue() >= value));
        return this;
    }

    /**
     * A stable sort: objects with equal values keep their insertion order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        matches.sort((a, b) -> {
            int order = ((Comparable) Realm.get(a, fieldName)).compareTo(Realm.get(b, fieldName));
            return sortOrder == Sort.ASCENDING ? order : -order;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        // A fixed copy, whereas Realm's results are live and follow later writes.
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
