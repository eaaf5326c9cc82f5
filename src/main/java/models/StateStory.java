/*
 * Keeps per-story reading progress in Realm as one record per story id, holding a list of
 * StateEpisode entries. initStateStory creates the record with every episode unread,
 * saveEpisodeReading rewrites it when progress changes, and the lookup methods read it back.
 * Episode ids are always compared ignoring case, and writes go through Database.saveOrUpdate.
 */
package models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import db.Database;
import prireza.hooked.models.Episodes;

public class StateStory extends RealmObject {

    private static final String TAG = "StateStory";
    @SerializedName("id_story")
    @PrimaryKey
    public String id_story;

    @SerializedName("stateEpisodes")
    public RealmList<StateEpisode> stateEpisodes;

    /**
     * Loads the story, scans its episodes in list order and returns the first whose id matches;
     * returns null when the story is not stored or no episode matches.
     */
    public static StateEpisode getEpisodeById(String id_story, String id_episode){
        StateStory stateStory = getStateStory(id_story);
        if(stateStory!=null){
            for(StateEpisode state : stateStory.stateEpisodes){
                if(state.id_episode.equalsIgnoreCase(id_episode)){
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first episode flagged is_reading, or null if none is; st must not be null.
     */
    public static StateEpisode getEpisodeReading(StateStory st){
        for(StateEpisode state : st.stateEpisodes) {
            if (state.is_reading) return state;
        }
        return null;
    }
    /**
     * Despite sharing the name, this overload ignores is_reading and matches only the id, on a
     * story that is already loaded.
     */
    public static StateEpisode getEpisodeReading(StateStory st, String id_episode){
        for(StateEpisode state : st.stateEpisodes) {
            if (state.id_episode.equalsIgnoreCase(id_episode)) return state;
        }
        return null;
    }
    /**
     * A null id returns null without querying the database.
     */
    public static StateStory getStateStory(String id_story){
        if(id_story != null){
            return Database.findByStringField(StateStory.class, "id_story", id_story);
        }
        return null;
    }

    /**
     * Builds a fresh list from the fetched episodes, each unread at 0 percent with number_episode
     * set to order plus one (order 0 becomes episode 1), then stores it under the story
     * identifier.
     */
    public static void initStateStory(PagedChapters.StoryItem storyItem){
        RealmList<StateEpisode> stateEpisodes = new RealmList<>();
        for(Episodes episodes : storyItem.episodes){
            StateEpisode stateEpisode = new StateEpisode();
            stateEpisode.id_episode = episodes.id;
            stateEpisode.is_reading = false;
            stateEpisode.percent_read = 0;
            stateEpisode.number_episode = episodes.order + 1;
            stateEpisode.description_episode = episodes.description;
            new StringBuilder().append("initStateStory: ").append(stateEpisode.percent_read).append(" ").append(stateEpisode.id_episode);
            stateEpisodes.add(stateEpisode);
        }
        StateStory stateStory = new StateStory(storyItem.storyIdentifier, stateEpisodes);
        Database.saveOrUpdate(stateStory);
    }

    /**
     * Copies every stored episode into a new list rather than editing the live one. The matched
     * episode takes stateChange's number, percent and description and is marked as reading. Every
     * other episode keeps its values but is marked not reading. Nothing is written when the story
     * has no stored record.
     */
    public static void saveEpisodeReading(String id_story, StateEpisode stateChange){
        StateStory stateStory = new StateStory();
        StateStory ss = getStateStory(id_story);
        if(ss != null){
            RealmList<StateEpisode> stateEpisodes = ss.stateEpisodes;
            RealmList<StateEpisode> newStateEpisodes = new RealmList<>();
            for(StateEpisode stateEpisode : stateEpisodes){
                StateEpisode newStateEpisode = new StateEpisode();
                if(stateEpisode.id_episode.equalsIgnoreCase(stateChange.id_episode)){
                    newStateEpisode.id_episode = stateChange.id_episode;
                    newStateEpisode.is_reading = true;
                    newStateEpisode.number_episode = stateChange.number_episode;
                    newStateEpisode.percent_read = stateChange.percent_read;
                    newStateEpisode.description_episode = stateChange.description_episode;
                }else{
                    newStateEpisode.id_episode = stateEpisode.id_episode;
                    newStateEpisode.is_reading = false;
                    newStateEpisode.number_episode = stateEpisode.number_episode;
                    newStateEpisode.percent_read = stateEpisode.percent_read;
                    newStateEpisode.description_episode = stateEpisode.description_episode;
                }
                newStateEpisodes.add(newStateEpisode);
            }
            stateStory.id_story = id_story;
            stateStory.stateEpisodes = newStateEpisodes;

            Database.saveOrUpdate(stateStory);
        }
    }

    public StateStory(){

    }
    public StateStory(String id_story, RealmList<StateEpisode> stateEpisodes) {
        this.id_story = id_story;
        this.stateEpisodes = stateEpisodes;
    }
}
