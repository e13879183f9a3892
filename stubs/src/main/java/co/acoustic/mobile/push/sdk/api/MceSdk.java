/*
 * Stand-in for the Acoustic push SDK, which no registry serves: the SDK entry point with the one
 * client the app uses. Nothing is sent anywhere; there is no network in this stand-in.
 */
package co.acoustic.mobile.push.sdk.api;

import android.content.Context;
import android.util.Log;

import co.acoustic.mobile.push.sdk.api.attribute.Attribute;

import org.json.JSONException;

import java.util.List;

public class MceSdk {

    private static final QueuedAttributesClient sQueuedAttributesClient = new QueuedAttributesClient();

    public static QueuedAttributesClient getQueuedAttributesClient() {
        return sQueuedAttributesClient;
    }

    public static class QueuedAttributesClient {

        /** Only logs how many attributes the app handed over. */
        public void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException {
            Log.d("MceSdk", "user attributes not sent (push stand-in): " + attributes.size());
        }
    }
}
