/*
 * The endpoints of the backend stand-in (see BackendServer), each answering from the request
 * and the store.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.BackendServer.ok;

final class Endpoints {

    private Endpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;

        // Force update: the flag and feature text that the data sets for this device and version.
        server.route("GET", "rest/api/forcedUpdate/verify", request -> {
            JsonObject rule = null;
            for (com.google.gson.JsonElement e : store.list("forcedUpdates")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("deviceName").getAsString().equals(request.query.get("deviceName"))
                        && o.get("versionNum").getAsString().equals(request.query.get("versionNum"))) {
                    rule = o;
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("updateFlag", rule == null ? 0 : rule.get("updateFlag").getAsInt());
            answer.put("featureText", rule == null ? null : rule.get("featureText").getAsString());
            return ok(answer);
        });
    }
}
