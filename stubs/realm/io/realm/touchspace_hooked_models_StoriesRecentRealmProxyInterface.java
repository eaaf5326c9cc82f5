// Stand-in for the accessor interface Realm Java's annotation processor generates for the recent
// story model: the real library needs native code that the JVM host can't load.
package io.realm;

public interface touchspace_hooked_models_StoriesRecentRealmProxyInterface {

    String realmGet$content();

    int realmGet$id();

    String realmGet$id_story();

    long realmGet$time();

    void realmSet$content(String content);

    void realmSet$id(int id);

    void realmSet$id_story(String id_story);

    void realmSet$time(long time);
}
