/*
 * onShowNext carries an item's position and content; onNextEpisode carries the next episode's id.
 */
package listeners;

/**
 * StoryContentAdapter's events for the chat reader.
 */
public interface PanelListener {
    void onCanScrollDown();

    void onShowNext(int position, String content);

    void onLockedContent();

    void onNextEpisode(String episodeId);

    void onNextStory();
}
