/* Stand-in for Realm (io.realm): a small in-memory object store. Objects are kept per configuration name and per
 * class, keyed by their @PrimaryKey field (read by reflection). An in-memory configuration loses its objects once
 * every instance opened on it is closed; any other configuration keeps them for the life of the process (nothing
 * is written to disk). */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();

    /** The objects of one configuration: class -> (primary key -> object), in insertion order. */
    static final class Store {
        final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
        int openInstances;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        Store store = STORES.get(defaultConfiguration.name);
        if (store == null) {
            store = new Store();
            STORES.put(defaultConfiguration.name, store);
        }
        store.openInstances++;
        return new Realm(defaultConfiguration, store);
    }

    /**
     * Nothing is rolled back here, so if the transaction throws its changes stay, while Realm
     * cancels the transaction.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /** Stores the object, replacing the stored object of its class that has the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Needs no open write transaction and keeps the very object passed in, while Realm throws
        // outside a transaction and stores a managed copy.
        synchronized (store) {
            table(object.getClass()).put(primaryKey(object), object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void close() {
        synchronized (Realm.class) {
            if (closed) {
                return;
            }
            closed = true;
            if (--store.openInstances == 0 && configuration.inMemory) {
                STORES.remove(configuration.name);
            }
        }
    }

    Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = store.tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.tables.put(clazz, table);
        }
        return table;
    }

    /**
     * Realm's copyToRealmOrUpdate throws for a class without a primary key, while here each such
     * object becomes a new row.
     */
    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return fieldValue(object, field.getName());
                }
            }
        }
        // A class without a primary key: every object is its own row.
        return new Object();
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + object.getClass().getName());
    }
}
