package app.analytics;

import app.ui.new_user.home.MedantaApp;

import com.google.android.gms.analytics.HitBuilders;

public class GoogleAnalyticsHandler {

    /**
     * The category is fixed to doctor-name search. Only the action varies per call.
     */
    public static void setAction(String actionName) {
        MedantaApp.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search Doctor by NAME - Android") // The category (a top level grouping for your events)
                .setAction(actionName) // The action (the specific event within the category)
                .build());
    }

    /**
     * The caller supplies category, action and label, for events outside the doctor search.
     */
    public static void setLabel(String category, String actionName, String label) {
        MedantaApp.tracker().send(new HitBuilders.EventBuilder()
                .setCategory(category) // The category (a top level grouping for your events)
                .setAction(actionName) // The action (the specific event within the category)
                .setLabel(label) // An optional label for the event
                .build());
    }
}
