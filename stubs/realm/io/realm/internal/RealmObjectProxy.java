// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java): the real library needs native code
// that the JVM host can't load. No model implements it here: the stand-in stores plain objects.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
