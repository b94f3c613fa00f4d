// Stand-in for the Realm database (io.realm): see Realm.java.
package io.realm;

import java.util.ArrayList;

/**
 * The stored objects a query found. With a change listener it re-runs its query after each
 * transaction.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        addAll(query.run());
    }

    public boolean load() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        query.realm.addListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.removeListeners(this);
    }

    /** Removes these objects from the store. */
    public void deleteAllFromRealm() {
        synchronized (Realm.LOCK) {
            query.realm.table(query.type).removeAll(this);
        }
        clear();
    }

    void refresh() {
        clear();
        addAll(query.run());
    }
}
