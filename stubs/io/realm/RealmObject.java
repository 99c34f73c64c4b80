/*
 * Stand-in for Realm's RealmObject (io.realm, 0.8x API), which no served package runs on a JVM.
 * A row of the stand-in Realm store; it knows the store it lives in.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    transient Realm.Store store;

    /** Deletes this object from the realm it was copied into. */
    public void removeFromRealm() {
        if (store != null) {
            store.remove(this);
        }
    }
}
