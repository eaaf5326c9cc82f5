/*
 * Passes the clicked notification's story, a PagedStories.StoryEntry, to the listener.
 */
package listeners;

import models.PagedStories;

public interface NotificationClickListener {
    void onNotificationClick(PagedStories.StoryEntry story);
}
