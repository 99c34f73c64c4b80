/*
 * Stand-in for Realm's RealmQuery (io.realm, 0.8x API): filters a class's rows by field value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * Only Long values are accepted here, while Realm also overloads equalTo for strings,
     * booleans, dates and other number types.
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
            values.add(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field not found: " + fieldName, e);
        }
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(found);
    }

    /** The first matching row, or null. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.size() == 0 ? null : found.get(0);
    }

    private boolean matches(E row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object value = fields.get(i).get(row);
                if (!(value instanceof Number)
                        || ((Number) value).longValue() != ((Number) values.get(i)).longValue()) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
