/*
 * Wraps one page of updates together with the read and unread totals, the same two counts that
 * Count holds alone.
 */
package app.model.user_updates;

public class UserUpdatesResponse {
    private UserUpdatesPageDTO pageDTO;
    private int readCount;
    private int unreadCount;


    public UserUpdatesPageDTO getPageDTO() {
        return pageDTO;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
