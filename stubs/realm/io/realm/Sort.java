// Stand-in for io.realm.Sort (Realm Java): the real library needs native code that the JVM host
// can't load.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
