/*
 * Holds two int tallies, read and unread, and both default to zero.
 */
package app.model.user_updates;

public class Count {
    private int readCount;
    private int unreadCount;

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
