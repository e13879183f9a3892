/*
 * Callback for a slot picked on the week-view calendar; it receives the clicked event.
 */
package app.listeners;

import com.alamkanak.weekview.WeekViewEvent;

public interface SlotClickEventListener {
    void slotClicked(WeekViewEvent eventClicked);
}
