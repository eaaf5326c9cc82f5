// Stand-in for io.realm.RealmList (Realm Java): the real library needs native code that the JVM
// host can't load. A plain list; a stored object keeps the list it was given.
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList here; Realm's RealmList extends AbstractList.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
