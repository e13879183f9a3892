/*
 * Holds a list of UserUpdates items together with the paging flags first and last and the counts
 * numberOfElements and totalElements, all read-only.
 */
package app.model.user_updates;

import java.util.List;

public class UserUpdatesPageDTO {
    private List<UserUpdates> content;
    /**
     * Booleans default to false, so a page whose flags were never set reports neither first nor
     * last.
     */
    private boolean first;
    private boolean last;
    private int numberOfElements;
    private int totalElements;

    public List<UserUpdates> getContent() {
        return content;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
