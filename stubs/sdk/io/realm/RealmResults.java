/* Stand-in for Realm (io.realm): the objects a query found, as a List. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Plain modifiable ArrayList, unlike Realm's read-only results, which throw
 * UnsupportedOperationException on add.
 */
public final class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    /** A copy sorted by the named field (its values must be Comparable; nulls come first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(realm);
        sorted.addAll(this);
        Comparator<E> byField = new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable va = (Comparable) Realm.fieldValue(a, fieldName);
                Comparable vb = (Comparable) Realm.fieldValue(b, fieldName);
                if (va == null || vb == null) {
                    return va == vb ? 0 : (va == null ? -1 : 1);
                }
                return va.compareTo(vb);
            }
        };
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        return sorted;
    }

    /** Removes these objects from the store and from this list. */
    public boolean deleteAllFromRealm() {
        // Needs no write transaction, unlike Realm, which throws IllegalStateException outside
        // one.
        if (isEmpty()) {
            return false;
        }
        synchronized (realm.store) {
            for (E object : this) {
                realm.table(object.getClass()).values().remove(object);
            }
        }
        clear();
        return true;
    }
}
