/*
 * Realm-stored record of a recently opened story: id_story is the primary key, time is the sort
 * field and content holds one StoryItem as a JSON string. getStoriesRecent reads stored rows
 * sorted by time, takes at most the first three, joins their content strings into one JSON array
 * and parses it with Gson into StoryItem objects. Reads go through the realmGet$ accessors so that
 * managed Realm proxies supply their stored values.
 */
package models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.touchspace_hooked_models_StoriesRecentRealmProxyInterface;

import java.lang.reflect.Type;
import java.util.List;

import db.Database;
import models.PagedChapters.StoryItem;
import utils.JsonUtils;

public class RecentStory extends RealmObject implements touchspace_hooked_models_StoriesRecentRealmProxyInterface
{
    private static final String TAG = "StoriesRecent";
    /**
     * Primary key, so Realm keeps at most one row for each id_story.
     */
    @PrimaryKey
    @SerializedName("id_story")
    public String id_story;
    @SerializedName("time")
    public long time;
    @SerializedName("id")
    public int id;
    @SerializedName("content")
    public String content;

    /**
     * When Realm creates a proxy subclass instance, this injects its object context; for a plain
     * unmanaged instance the check fails and nothing happens.
     */
    public RecentStory( ) {
        if( this instanceof RealmObjectProxy ) {
            ( ( RealmObjectProxy ) this ).realm$injectObjectContext( );
        }
    }

    public static List<StoryItem> getStoriesRecent( ) {
        // Rows arrive in whatever time order Database.findAllSorted applies; only the first three
        // of that order are used.
        RealmResults<RecentStory> results = Database.findAllSorted( "time", RecentStory.class );
        if( results != null ) {
            int size = results.size( );
            // Caps the read at three rows, so ten stored stories still give a list of at most
            // three.
            if( size > 3 ) {
                size = 3;
            }
            // With no rows, or a null result, the method returns null rather than an empty list.
            if( size > 0 ) {
                StringBuilder builder = new StringBuilder( "[" );
                for( int i = 0; i < size; i++ ) {
                    RecentStory recentStories = results.get( i );
                    if( recentStories != null ) {
                        // The last row closes the array and every earlier row adds a comma;
                        // contents A, B, C give the text [A,B,C].
                        if( i == size - 1 )
                        {
                            builder.append( recentStories.realmGet$content( ) );
                            builder.append( "]" );
                        }
                        else
                        {
                            builder.append( recentStories.realmGet$content( ) );
                            builder.append( "," );
                        }
                    }
                }
                // The anonymous TypeToken subclass keeps the List<StoryItem> type at runtime so
                // Gson knows the element type.
                Type type = new TypeToken< List< StoryItem > >( ) { }.getType( );
                // Each stored content string must be a valid StoryItem JSON object, or Gson fails
                // while parsing the joined array.
                return JsonUtils.getGson( ).fromJson( builder.toString( ), type );
            }
        }
        return null;
    }

    /**
     * getStoriesRecent calls this accessor rather than reading the field, so a managed proxy that
     * overrides it returns the stored value.
     */
    @Override
    public String realmGet$content() {
        return this.content;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$id_story() {
        return this.id_story;
    }

    @Override
    public long realmGet$time() {
        return this.time;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$id_story(String id_story) {
        this.id_story = id_story;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }
}
