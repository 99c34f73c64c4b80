/*
 * Stand-in for Realm (io.realm, 0.8x API): no served version runs on a JVM. One store per app
 * files dir, shared by every open instance and written to disk on each commit; once every
 * instance is closed, the next getInstance reads it back from disk.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        File file = new File(context.getFilesDir(), "default.realm");
        synchronized (STORES) {
            Store store = STORES.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file);
                STORES.put(file.getAbsolutePath(), store);
            }
            store.openCount++;
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void clear(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    /**
     * Stores and returns the very object passed in, and does not check for an open transaction;
     * Realm instead returns a new managed copy and throws outside a write transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.add(object);
        return object;
    }

    /**
     * Does nothing in this stub, so no write lock is taken and objects may change outside a
     * transaction; Realm locks the realm for writing and throws when objects change outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void close() {
        synchronized (STORES) {
            if (!closed && --store.openCount == 0) {
                STORES.remove(store.file.getAbsolutePath());
            }
            closed = true;
        }
    }

    /** The rows of every class, in insertion order. */
    static class Store {
        final File file;
        int openCount;
        private Map<String, List<RealmObject>> tables = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        Store(File file) {
            this.file = file;
            if (file.exists()) {
                try (ObjectInputStream in = new AppObjectInputStream(new FileInputStream(file))) {
                    tables = (Map<String, List<RealmObject>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Unreadable realm " + file, e);
                }
                for (List<RealmObject> rows : tables.values()) {
                    for (RealmObject row : rows) {
                        row.store = this;
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
            List<RealmObject> rows = tables.get(clazz.getName());
            return rows == null ? new ArrayList<E>() : new ArrayList<>((List<E>) rows);
        }

        synchronized void add(RealmObject object) {
            List<RealmObject> rows = tables.get(object.getClass().getName());
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(object.getClass().getName(), rows);
            }
            rows.add(object);
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> rows = tables.get(object.getClass().getName());
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
            object.store = null;
        }

        synchronized void clear(Class<? extends RealmObject> clazz) {
            tables.remove(clazz.getName());
        }

        synchronized void save() {
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write realm " + file, e);
            }
        }
    }

    /** Resolves the stored classes through the app's own class loader. */
    private static class AppObjectInputStream extends ObjectInputStream {
        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
        }
    }
}
