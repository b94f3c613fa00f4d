// Stand-in for the Realm database (io.realm), whose engine needs Android native libraries that
// cannot load here. A small in-memory object store with just the members the app calls: one store
// per configuration name, shared by every instance and thread, kept for the life of the process
// only (nothing is written to disk, so no migration ever runs). Objects that queries return are the
// stored ones, so a setter inside a transaction changes the store.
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

public class Realm {
    /** Guards every store and the listener list; transactions hold it while they run. */
    static final Object LOCK = new Object();
    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static final List<Listener> LISTENERS = new ArrayList<>();
    private static RealmConfiguration defaultConfiguration = new RealmConfiguration.Builder().build();

    private final Map<Class<?>, List<Object>> store;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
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

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            Map<Class<?>, List<Object>> store = STORES.get(defaultConfiguration.name);
            if (store == null) {
                store = new HashMap<>();
                STORES.put(defaultConfiguration.name, store);
            }
            return new Realm(store);
        }
    }

    /** Drops this instance's change listeners. */
    public void close() {
        synchronized (LOCK) {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).owner == this) {
                    LISTENERS.remove(i);
                }
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    /**
     * Runs the block alone in the store, then has every collection with a listener re-run its
     * query. An exception reaches the caller; nothing is rolled back.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
        notifyListeners();
    }

    /** Runs the block off the calling thread, then posts the outcome to the caller's Looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        final Handler caller = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = new Realm(store);
            try {
                realm.executeTransaction(transaction);
                caller.post(onSuccess::onSuccess);
            } catch (final Throwable error) {
                caller.post(() -> onError.onError(error));
            } finally {
                realm.close();
            }
        }).start();
    }

    /** Stores a copy of the object; a primary key value that is already stored is refused. */
    public void insert(RealmObject object) {
        List<Object> table = table(object.getClass());
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = read(object, field.getName());
                for (Object stored : table) {
                    if (Objects.equals(key, read(stored, field.getName()))) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                }
            }
        }
        table.add(copyFromRealm(object));
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        try {
            E object = type.getDeclaredConstructor().newInstance();
            table(type).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /** A detached copy: changing it leaves the store as it is. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    List<Object> table(Class<?> type) {
        synchronized (LOCK) {
            List<Object> table = store.get(type);
            if (table == null) {
                table = new ArrayList<>();
                store.put(type, table);
            }
            return table;
        }
    }

    /** The value of the model field with that Java name. */
    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }

    <E extends RealmObject> void addListener(RealmResults<E> results,
                                             OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        synchronized (LOCK) {
            LISTENERS.add(new Listener(this, results, listener, new Handler(Looper.myLooper())));
        }
    }

    void removeListeners(RealmResults<?> results) {
        synchronized (LOCK) {
            LISTENERS.removeIf(listener -> listener.results == results);
        }
    }

    /** Each listener's collection is refreshed and told on the thread that added the listener. */
    private static void notifyListeners() {
        List<Listener> listeners;
        synchronized (LOCK) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (final Listener listener : listeners) {
            listener.handler.post(() -> {
                synchronized (LOCK) {
                    // The instance may have been closed since the change.
                    if (!LISTENERS.contains(listener)) {
                        return;
                    }
                }
                listener.fire();
            });
        }
    }

    private static class Listener {
        final Realm owner;
        final RealmResults results;
        final OrderedRealmCollectionChangeListener listener;
        final Handler handler;

        Listener(Realm owner, RealmResults results, OrderedRealmCollectionChangeListener listener, Handler handler) {
            this.owner = owner;
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }

        @SuppressWarnings("unchecked")
        void fire() {
            results.refresh();
            listener.onChange(results, null);
        }
    }
}
