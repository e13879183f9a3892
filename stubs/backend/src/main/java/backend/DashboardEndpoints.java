/*
 * Backend stand-in (see BackendServer): the signed-in dashboard: updates feed, read counts, coordinator call-back, reports.
 * Self-links and unlink are in CommonEndpoints, meet-a-doctor search in SearchEndpoints, constants and
 * vaccination centres in SlotPaymentEndpoints, the meeting of a video appointment in AppointmentEndpoints.
 * The reports service (its token and its file calls, under "minerva/") is served here too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;
import static backend.CommonEndpoints.link;
import static backend.CommonEndpoints.subject;

final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    private static List<JsonObject> updatesOf(Store store, JsonObject subject) {
        List<JsonObject> updates = new ArrayList<>();
        for (JsonElement e : store.list("updates")) {
            if (e.getAsJsonObject().get("accountId").getAsInt() == subject.get("id").getAsInt()) {
                updates.add(e.getAsJsonObject());
            }
        }
        updates.sort(Comparator.comparing((JsonObject u) -> time(u.get("createdTime").getAsString())).reversed());
        return updates;
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(text);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many of the updates of an account are unread. */
    static int unread(Store store, JsonObject subject) {
        return (int) counts(updatesOf(store, subject)).get("unreadCount");
    }

    private static Map<String, Object> counts(List<JsonObject> updates) {
        int unread = 0;
        for (JsonObject u : updates) {
            unread += u.get("read").getAsBoolean() ? 0 : 1;
        }
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("readCount", updates.size() - unread);
        counts.put("unreadCount", unread);
        return counts;
    }

    /** An update as the feed shows it, with the appointment it points to. */
    private static JsonObject feedItem(Store store, JsonObject update, JsonObject subject) {
        JsonObject item = new JsonObject();
        item.add("id", update.get("id"));
        item.add("message", update.get("message"));
        item.add("severity", update.get("severity"));
        item.add("createdTime", update.get("createdTime"));
        JsonObject postedFor = new JsonObject();
        postedFor.add("medantaId", subject.get("medantaId"));
        item.add("postedFor", postedFor);
        JsonObject appointment = update.has("appointmentId")
                ? store.find("appointments", "id", update.get("appointmentId").getAsString()) : null;
        if (appointment != null) {
            JsonObject doctor = store.find("doctors", "id", appointment.get("doctorId").getAsString());
            JsonObject type = store.find("consultationTypes", "id", appointment.get("consultationTypeId").getAsString());
            boolean unpaid = CommonEndpoints.amountDue(store, appointment) > 0;
            JsonObject dto = new JsonObject();
            dto.add("id", appointment.get("id"));
            dto.add("status", appointment.get("status"));
            dto.add("scheduledDate", appointment.get("scheduledDate"));
            dto.add("scheduledTime", appointment.get("scheduledTime"));
            dto.add("consultationTypeName", type.get("name"));
            dto.add("doctorPrefix", doctor.get("prefix"));
            dto.add("doctorFirstName", doctor.get("firstName"));
            dto.add("doctorLastName", doctor.get("lastName"));
            dto.add("doctorGender", doctor.get("gender"));
            dto.addProperty("showPayNowButton", unpaid);
            dto.addProperty("patientAllowedToPay", unpaid);
            item.add("appointmentRequestsDTO", dto);
        }
        return item;
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("dashboard");

        // The updates feed, newest first, one page of it, with the read and unread counts.
        server.route("GET", "rest/api/appointment/updates", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject subject = subject(store, account, request.query.get("switchedId"));
            if (subject == null) {
                return error(403, "This profile is not linked with you");
            }
            List<JsonObject> updates = updatesOf(store, subject);
            int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
            int size = Math.max(1, Integer.parseInt(request.query.getOrDefault("size", "20")));
            List<JsonObject> content = new ArrayList<>();
            for (int i = page * size; i < Math.min(updates.size(), (page + 1) * size); i++) {
                content.add(feedItem(store, updates.get(i), subject));
            }
            Map<String, Object> pageDto = new LinkedHashMap<>();
            pageDto.put("content", content);
            pageDto.put("first", page == 0);
            pageDto.put("last", (page + 1) * size >= updates.size());
            pageDto.put("numberOfElements", content.size());
            pageDto.put("totalElements", updates.size());
            Map<String, Object> answer = counts(updates);
            answer.put("pageDTO", pageDto);
            return ok(answer);
        });

        // Marks shown updates read: those of the user and of the members linked with the user.
        server.route("PUT", "rest/api/readupdate", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            for (String id : request.query.getOrDefault("updateids", "").split(",")) {
                JsonObject update = id.isEmpty() ? null : store.find("updates", "id", id);
                if (update == null) {
                    continue;
                }
                String owner = update.get("accountId").getAsString();
                boolean mine = owner.equals(account.get("id").getAsString());
                for (JsonElement e : store.list("familyLinks")) {
                    JsonObject link = e.getAsJsonObject();
                    mine |= link(store, account, link.get("id").getAsString()) != null
                            && link.get("familyMemberId").getAsString().equals(owner);
                }
                if (mine) {
                    update.addProperty("read", true);
                }
            }
            return ok(new LinkedHashMap<>());
        });

        // The read and unread counts: id is the user's own id (0 when the app has no profile chosen),
        // or a family link id for a switched profile.
        server.route("GET", "rest/api/user/updates/count", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            String id = request.query.get("id");
            JsonObject subject = account.get("id").getAsString().equals(id) || "0".equals(id) ? account : subject(store, account, id);
            return subject == null ? error(403, "This profile is not linked with you") : ok(counts(updatesOf(store, subject)));
        });

        // The user asks the coordinator to call back.
        server.route("POST", "rest/api/coordinator/notify", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject call = new JsonObject();
            call.addProperty("id", store.nextId("coordinatorRequests"));
            call.add("accountId", account.get("id"));
            call.add("contactNumber", account.get("contactNumber"));
            store.list("coordinatorRequests").add(call);
            server.log("Coordinator asked to call " + account.get("firstName").getAsString() + " on " + account.get("contactNumber").getAsString());
            return ok(new LinkedHashMap<>());
        });

        // The reports service's token for the signed-in user.
        server.route("GET", "rest/api/medanta/retrievetoken", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            String token = java.util.UUID.randomUUID().toString();
            store.list("reportTokens").add(token + ":" + account.get("id").getAsString());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("mphrxToken", token);
            return ok(answer);
        });

        // The reports service: a report file, for a holder of its token whose report (or linked member's report) it is.
        server.route("POST", "minerva/documentReference/downloadUploadedDocument/{}", request -> {
            String holder = null;
            for (JsonElement e : store.list("reportTokens")) {
                String[] entry = e.getAsString().split(":");
                if (entry[0].equals(request.header("x-auth-token"))) {
                    holder = entry[1];
                }
            }
            JsonObject report = store.find("reports", "id", request.param(0));
            if (holder == null) {
                return unauthorized();
            }
            JsonObject account = store.find("accounts", "id", holder);
            String owner = report == null ? "" : report.get("accountId").getAsString();
            boolean allowed = owner.equals(holder);
            for (JsonElement e : store.list("familyLinks")) {
                allowed |= link(store, account, e.getAsJsonObject().get("id").getAsString()) != null
                        && e.getAsJsonObject().get("familyMemberId").getAsString().equals(owner);
            }
            if (!allowed) {
                return error(404, "No such report");
            }
            BackendServer.Response file = ok(("%PDF-1.4\n% " + report.get("title").getAsString() + " for "
                    + store.find("accounts", "id", owner).get("medantaId").getAsString() + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
            file.contentType = "application/pdf";
            return file;
        });
    }
}
