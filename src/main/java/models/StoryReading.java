/*
 * Realm-stored record holding only a story id, which is its primary key, so the table keeps one
 * row per id_story.
 */
package models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.touchspace_hooked_models_StoryReadingRealmProxyInterface;

public class StoryReading extends RealmObject implements touchspace_hooked_models_StoryReadingRealmProxyInterface
{
    @PrimaryKey
    @SerializedName("id_story")
    public String id_story;

    /**
     * The no-argument constructor is the one Realm uses when it creates instances itself; it only
     * injects the proxy context.
     */
    public StoryReading( ) {
        if( this instanceof RealmObjectProxy ) {
            ( ( RealmObjectProxy ) this ).realm$injectObjectContext( );
        }
    }

    public StoryReading( String id_story ) {
        if( this instanceof RealmObjectProxy ) {
            ( ( RealmObjectProxy ) this ).realm$injectObjectContext( );
        }
        // The id is set through the accessor after the context is injected, so a proxy override of
        // realmSet$id_story receives the value.
        realmSet$id_story( id_story );
    }

    @Override
    public String realmGet$id_story() {
        return this.id_story;
    }

    @Override
    public void realmSet$id_story(String id_story) {
        this.id_story = id_story;
    }

}
