/*
 * Stand-in for Realm's RealmResults (io.realm, 0.8x API): the rows a RealmQuery found.
 */
package io.realm;

import java.util.List;

public class RealmResults<E extends RealmObject> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    public E get(int index) {
        return rows.get(index);
    }

    public int size() {
        return rows.size();
    }

    /** Removes the row from these results and deletes it from the realm. */
    public E remove(int index) {
        E row = rows.remove(index);
        row.removeFromRealm();
        return row;
    }
}
