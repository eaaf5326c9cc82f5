// Stand-in for io.realm.RealmObject (Realm Java): the real library needs native code that the JVM
// host can't load. Base class of the stored models; it has no fields, so Gson sees only the model's.
package io.realm;

public abstract class RealmObject {

    /**
     * Removes the object from the store only; Realm throws outside a write transaction.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
