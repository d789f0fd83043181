/* Stand-in for Realm (io.realm): a query over the stored objects of one class. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Realm, whose query results are live and update as the store changes, findAll here copies
 * the matching objects into a fixed list when it is called.
 */
public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> equalities = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        equalities.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        synchronized (realm.store) {
            for (RealmObject object : realm.table(clazz).values()) {
                if (matches(object)) {
                    results.add(clazz.cast(object));
                }
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject object) {
        for (Object[] equality : equalities) {
            Object value = Realm.fieldValue(object, (String) equality[0]);
            if (value == null ? equality[1] != null : !value.equals(equality[1])) {
                return false;
            }
        }
        return true;
    }
}
