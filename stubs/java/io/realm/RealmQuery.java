// Stand-in for the Realm database (io.realm): see Realm.java.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Conditions in a row must all hold; or() starts an alternative. Fields are named as the model's
 * Java fields.
 */
public class RealmQuery<E extends RealmObject> {
    interface Condition {
        boolean test(Object value);
    }

    final Realm realm;
    final Class<E> type;
    private final List<List<Condition>> alternatives = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        alternatives.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String field, Condition condition) {
        alternatives.get(alternatives.size() - 1).add(object -> condition.test(Realm.read(object, field)));
        return this;
    }

    /** Takes the String, int and boolean values of the callers alike. */
    public RealmQuery<E> equalTo(String field, Object value) {
        return add(field, stored -> Objects.equals(stored, value));
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, stored -> stored != null && (casing == Case.INSENSITIVE
                ? stored.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : stored.toString().contains(value)));
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    /** Natural order of the field's values, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> ascending = (a, b) -> {
            Comparable x = (Comparable) Realm.read(a, field);
            Comparable y = (Comparable) Realm.read(b, field);
            if (x == null || y == null) {
                return x == y ? 0 : x == null ? -1 : 1;
            }
            return x.compareTo(y);
        };
        order = sort == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    /**
     * Unlike Realm, whose results are live and follow later writes, these results hold the matches
     * found at this call and change only when refreshed.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** Runs at once; load() then has nothing to wait for. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Object object : realm.table(type)) {
                if (matches(object)) {
                    found.add((E) object);
                }
            }
        }
        if (order != null) {
            Collections.sort(found, order);
        }
        return found;
    }

    private boolean matches(Object object) {
        for (List<Condition> conditions : alternatives) {
            boolean all = true;
            for (Condition condition : conditions) {
                all &= condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
