/*
 * Stand-in for Realm's io.realm.Realm: the native library can't load on a desktop JVM, so this
 * keeps the objects in memory, one list per model class, for each realm file. Write
 * transactions take the file's lock; an async transaction runs at once on the calling thread
 * and posts its callback to that thread's Looper (the main Looper if it has none).
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();

    /* the objects of one realm file */
    private static class Store {
        final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.path);
        if (store == null) {
            store = new Store();
            STORES.put(configuration.path, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * This only takes the file's lock and nothing is persisted on commit. No later call checks
     * that a write transaction is open, or that this Realm is used on the thread that opened it,
     * where Realm throws IllegalStateException in both cases.
     */
    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
    }

    /**
     * Stores the object, or, when an object of its class with the same @PrimaryKey value is
     * stored already, copies the object's fields onto that one. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        synchronized (store) {
            List<RealmObject> objects = objectsOf(object.getClass());
            Object id = read(key, object);
            for (RealmObject stored : objects) {
                if (Objects.equals(read(key, stored), id)) {
                    if (stored != object) {
                        copyFields(object, stored);
                    }
                    return (E) stored;
                }
            }
            // The argument itself becomes the stored object, so later changes to it show in
            // queries at once. Realm instead stores a managed copy and returns that, leaving the
            // argument unmanaged.
            objects.add(object);
            object.realm = this;
            return object;
        }
    }

    /**
     * Runs the transaction at once; when it throws, the objects it added or deleted are put back
     * as they were (field changes stay) and onError gets the exception.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Map<Class<?>, List<RealmObject>> before = snapshot();
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (final Throwable error) {
            restore(before);
            commitTransaction();
            if (onError != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onError.onError(error);
                    }
                });
            }
            return;
        }
        commitTransaction();
        if (onSuccess != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onSuccess();
                }
            });
        }
    }

    /* a copy of the stored objects of one class, taken under the store's lock */
    <E extends RealmObject> List<E> findAll(Class<E> clazz) {
        synchronized (store) {
            List<E> copy = new ArrayList<>();
            for (RealmObject object : objectsOf(clazz)) {
                copy.add(clazz.cast(object));
            }
            return copy;
        }
    }

    void remove(RealmObject object) {
        synchronized (store) {
            List<RealmObject> objects = objectsOf(object.getClass());
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    break;
                }
            }
            object.realm = null;
        }
    }

    private List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> objects = store.objects.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.objects.put(clazz, objects);
        }
        return objects;
    }

    private Map<Class<?>, List<RealmObject>> snapshot() {
        synchronized (store) {
            Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : store.objects.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }
    }

    private void restore(Map<Class<?>, List<RealmObject>> before) {
        synchronized (store) {
            for (List<RealmObject> objects : store.objects.values()) {
                for (RealmObject object : objects) {
                    object.realm = null;
                }
            }
            store.objects.clear();
            store.objects.putAll(before);
            for (List<RealmObject> objects : before.values()) {
                for (RealmObject object : objects) {
                    object.realm = this;
                }
            }
        }
    }

    /* the field of a model class (or its superclasses) with the given name */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.getSimpleName());
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        for (Class<?> c = from.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
