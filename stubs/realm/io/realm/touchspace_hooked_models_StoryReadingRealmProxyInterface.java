// Stand-in for the accessor interface Realm Java's annotation processor generates for the story
// reading model: the real library needs native code that the JVM host can't load.
package io.realm;

public interface touchspace_hooked_models_StoryReadingRealmProxyInterface {

    String realmGet$id_story();

    void realmSet$id_story(String id_story);
}
