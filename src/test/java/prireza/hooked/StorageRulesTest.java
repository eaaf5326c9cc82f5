/*
 * Checks two Realm-backed stores through their static helpers: StateStory keeps one StateEpisode
 * per episode of a story, with at most one marked as being read, and RecentStory keeps opened
 * stories with their time and lists the newest.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;
import models.PagedChapters.StoryItem;
import models.RecentStory;
import models.StateEpisode;
import models.StateStory;
import utils.JsonUtils;

/** Reading state and the recent list, in the store HookedApplication opens (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    /**
     * Builds a StoryItem from JSON text with two episodes of order 0 and 1, so the tests need no
     * server.
     */
    private static StoryItem story(String identifier, int id) {
        return JsonUtils.getGson().fromJson("{\"id\":" + id + ",\"storyIdentifier\":\"" + identifier
                + "\",\"episodes\":[{\"id\":\"Ep-A\",\"order\":0,\"description\":\"Hello\"},"
                + "{\"id\":\"Ep-B\",\"order\":1,\"description\":\"Again\"}]}", StoryItem.class);
    }

    @Test
    public void readingStateFollowsTheEpisodeBeingRead() {
        // initStateStory copies each episode: Ep-B, order 1, becomes number_episode 2, and no
        // episode starts as being read, so getEpisodeReading gives null.
        StateStory.initStateStory(story("first-date", 1));
        StateStory state = StateStory.getStateStory("first-date");
        assertEquals(2, state.stateEpisodes.size());
        StateEpisode b = state.stateEpisodes.get(1);
        assertEquals("Ep-B", b.id_episode);
        assertEquals(2, b.number_episode);
        assertEquals("Again", b.description_episode);
        assertNull(StateStory.getEpisodeReading(state));

        // The id saved is "ep-b" while the stored one is "Ep-B"; the assertions below show that
        // the saved episode's own fields, its id included, are what is read back.
        StateStory.saveEpisodeReading("first-date", new StateEpisode("ep-b", false, 40, 2, "Again"));
        StateEpisode reading = StateStory.getEpisodeReading(StateStory.getStateStory("first-date"));
        assertEquals("ep-b", reading.id_episode);
        assertEquals(40, reading.percent_read);

        // Saving another episode moves the reading mark to it but keeps Ep-B's 40 percent; lookups
        // by id ignore case, as "EP-B" and "ep-a" show.
        StateStory.saveEpisodeReading("first-date", new StateEpisode("Ep-A", false, 10, 1, "Hello"));
        state = StateStory.getStateStory("first-date");
        assertEquals("Ep-A", StateStory.getEpisodeReading(state).id_episode);
        assertFalse(StateStory.getEpisodeById("first-date", "EP-B").is_reading);
        assertEquals(40, StateStory.getEpisodeReading(state, "EP-B").percent_read);
        assertTrue(StateStory.getEpisodeById("first-date", "ep-a").is_reading);

        // An unknown episode, an unknown story and a null identifier all give null, and saving
        // into a story never initialised creates none.
        assertNull(StateStory.getEpisodeById("first-date", "Ep-C"));
        assertNull(StateStory.getEpisodeById("river-table", "Ep-A"));
        assertNull(StateStory.getStateStory(null));
        StateStory.saveEpisodeReading("river-table", new StateEpisode("Ep-A", true, 5, 1, ""));
        assertNull(StateStory.getStateStory("river-table"));
    }

    /** Stores a story as read at the given time, the way the chat reader does on opening it. */
    private static void open(StoryItem story, long time) {
        // Realm writes must run inside a transaction; try-with-resources closes this instance
        // afterwards.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                RecentStory recent = new RecentStory();
                recent.realmSet$id(story.id);
                recent.realmSet$id_story(story.storyIdentifier);
                recent.realmSet$content(JsonUtils.getGson().toJson(story));
                recent.realmSet$time(time);
                r.copyToRealmOrUpdate(recent);
            });
        }
    }

    @Test
    public void recentListHoldsTheThreeNewestStories() {
        // Null, not an empty list, when nothing has been opened; this expects the store to be
        // empty when the test begins.
        assertNull(RecentStory.getStoriesRecent());
        open(story("first-date", 1), 1000);
        open(story("river-table", 2), 2000);
        open(story("flowers", 3), 3000);
        open(story("pizza", 4), 4000);
        // first-date is reopened at 5000, so the list is first-date 5000, pizza 4000, flowers
        // 3000, with first-date once and river-table at 2000 left out.
        open(story("first-date", 1), 5000);

        List<StoryItem> recent = RecentStory.getStoriesRecent();
        assertEquals(3, recent.size());
        assertEquals("first-date", recent.get(0).storyIdentifier);
        assertEquals("pizza", recent.get(1).storyIdentifier);
        assertEquals("flowers", recent.get(2).storyIdentifier);
        assertEquals(2, recent.get(0).episodes.size());
    }
}
