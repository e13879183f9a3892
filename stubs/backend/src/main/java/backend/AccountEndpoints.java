/*
 * Backend stand-in (see BackendServer): sign-in, session, profile, family links and devices,
 * which most jobs rest on.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    /** What the app sees of an account: all but the password, roles and terms flag. */
    static JsonObject profile(JsonObject account) {
        JsonObject profile = account.deepCopy();
        profile.remove("password");
        profile.remove("roles");
        profile.remove("termsAccepted");
        return profile;
    }

    /** The account signed in by user name, e-mail or patient ID. */
    static JsonObject byLoginName(Store store, String name) {
        for (String field : new String[]{"userName", "email", "medantaId"}) {
            JsonObject account = store.find("accounts", field, name);
            if (account != null) {
                return account;
            }
        }
        return null;
    }

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("POST", "login", request -> {
            JsonObject account = byLoginName(store, request.form.get("username"));
            if (account == null || !account.get("password").getAsString().equals(request.form.get("password"))) {
                return error(401, "Invalid username or password");
            }
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("token", store.newToken(account));
            login.put("userName", account.get("userName").getAsString());
            login.put("firstName", account.get("firstName").getAsString());
            login.put("lastName", account.get("lastName").getAsString());
            login.put("roles", account.get("roles"));
            login.put("termsAccepted", account.get("termsAccepted").getAsBoolean());
            return ok(login);
        });

        server.route("POST", "logout", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            store.dropToken(request.token());
            return ok(new LinkedHashMap<>());
        });

        server.route("GET", "rest/api/user/profile", request -> {
            JsonObject account = server.account(request);
            return account == null ? unauthorized() : ok(profile(account));
        });

        // The family links of the signed-in user, each with the member's profile.
        server.route("GET", "rest/api/family/members", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : store.list("familyLinks")) {
                JsonObject link = e.getAsJsonObject();
                if (link.get("patientId").getAsString().equals(account.get("id").getAsString())) {
                    JsonObject family = new JsonObject();
                    family.add("id", link.get("id"));
                    family.add("patient", profile(account));
                    JsonObject member = store.find("accounts", "id", link.get("familyMemberId").getAsString());
                    family.add("familyMember", profile(member));
                    family.add("relation", link.get("relation"));
                    family.add("enabled", link.get("enabled"));
                    family.addProperty("unreadUpdatesCount", DashboardEndpoints.unread(store, member));
                    family.add("requestDate", link.get("requestDate"));
                    members.add(family);
                }
            }
            return ok(members);
        });

        // Push registration: "register" adds the device token to the account, "unregister" drops it.
        server.route("POST", "rest/api/{}/device", request -> {
            JsonObject account = server.account(request);
            // "remove" (also sent by sign-out after logout ended the session) drops the device by its token alone.
            if (request.param(0).equals("remove")) {
                JsonElement token = request.json(JsonObject.class).get("deviceToken");
                store.list("devices").remove(token == null || token.isJsonNull() ? null : store.find("devices", "deviceToken", token.getAsString()));
                return ok(new LinkedHashMap<>());
            }
            if (account == null) {
                return unauthorized();
            }
            JsonObject device = request.json(JsonObject.class);
            JsonObject entry = new JsonObject();
            entry.addProperty("accountId", account.get("id").getAsInt());
            entry.add("deviceToken", device.get("deviceToken"));
            entry.add("deviceType", device.get("deviceType"));
            store.list("devices").remove(store.find("devices", "accountId", account.get("id").getAsString()));
            if (request.param(0).equals("register")) {
                store.list("devices").add(entry);
            } else if (!request.param(0).equals("unregister")) {
                return error(404, "No such device action");
            }
            return ok(new LinkedHashMap<>());
        });
    }
}
