/*
 * Reports a clicked story item together with an episode id and a list position.
 */
package listeners;

import models.PagedChapters;

public interface StoryClickListener {
    void onStoryClick(PagedChapters.StoryItem story, String episodeId, int position);
}
