/*
 * Holds the reference id returned for a blocked slot, in a field that is also public.
 */
package app.model.appointment;

public class BlockSlotData {

    public String blockedRefId;

    public String getBlockedRefId() {
        return blockedRefId;
    }
}
