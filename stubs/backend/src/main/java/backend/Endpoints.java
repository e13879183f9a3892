/*
 * The endpoints of the backend stand-in (see BackendServer), each answering from the request
 * and the store.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class Endpoints {

    private Endpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("doctors");
        AccountEndpoints.register(server);
        CommonEndpoints.register(server);
        SearchEndpoints.register(server);
        PasswordEndpoints.register(server);
        BookingEndpoints.register(server);
        SlotPaymentEndpoints.register(server);
        DashboardEndpoints.register(server);
        AppointmentEndpoints.register(server);
        PaymentEndpoints.register(server);
        FamilyEndpoints.register(server);
        MedicationEndpoints.register(server);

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

        // The terms page that the terms dialog shows.
        server.route("GET", "modules/shared/html/termsAndConditions.html", request -> {
            BackendServer.Response page = ok("<html><body><h3>Terms and conditions</h3>"
                    + "<p>Consultations booked here follow the hospital's policies.</p></body></html>");
            page.contentType = "text/html";
            return page;
        });

        // The signed-in user accepts the terms.
        server.route("PUT", "rest/api/user/accept/terms", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            account.addProperty("termsAccepted", true);
            return ok(new LinkedHashMap<>());
        });
    }
}
