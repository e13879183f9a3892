/*
 * Backend stand-in (see BackendServer): my appointments: list, detail, cancel, reschedule, files, notes and chat, video.
 * Seed: backend/appointments.json (appointments, their files, consultation queries, cancel reasons).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;
import static backend.CommonEndpoints.str;

final class AppointmentEndpoints {

    private static final List<String> CANCELLABLE = Arrays.asList("RAISED", "AWAITING", "SCHEDULED",
            "SCHEDULED_WO_UHID", "RESUBMITTED", "PENDING_FOR_RESCHEDULE", "REQUESTED");

    private AppointmentEndpoints() {
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    private static Date date(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static JsonObject doctor(Store store, JsonObject appt) {
        String id = str(appt, "doctorId");
        return id == null ? null : store.find("doctors", "id", id);
    }

    private static JsonObject consultationType(Store store, JsonObject appt) {
        String id = str(appt, "consultationTypeId");
        return id == null ? null : store.find("consultationTypes", "id", id);
    }

    private static JsonArray files(Store store, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject file = store.find("uploads", "id", id.getAsString());
            JsonObject entity = new JsonObject();
            for (String field : new String[]{"id", "name", "originalName", "contentype", "fileSegregation"}) {
                entity.add(field, file.get(field));
            }
            out.add(entity);
        }
        return out;
    }

    /** The meeting of a video consultation that is scheduled or in progress, else null. */
    private static String meetingId(JsonObject appt) {
        if (!"3".equals(str(appt, "consultationTypeId")) || !Arrays.asList("SCHEDULED", "INPROGRESS").contains(str(appt, "status"))) {
            return null;
        }
        return str(appt, "meetingId") != null ? str(appt, "meetingId") : String.valueOf(8_100_000_000L + appt.get("id").getAsInt());
    }

    /** One row of the appointment list. */
    static JsonObject row(Store store, JsonObject appt) {
        JsonObject row = new JsonObject();
        JsonObject doctor = doctor(store, appt);
        row.add("id", appt.get("id"));
        row.add("consultationType", consultationType(store, appt));
        row.addProperty("doctorId", doctor == null ? 0 : doctor.get("id").getAsInt());
        row.addProperty("doctorFirstName", doctor == null ? null : str(doctor, "firstName"));
        row.addProperty("doctorLastName", doctor == null ? null : str(doctor, "lastName"));
        row.addProperty("doctorPrefix", doctor == null ? null : str(doctor, "prefix"));
        JsonObject image = new JsonObject();
        image.add("url", null);
        row.add("doctorImage", image);
        row.addProperty("createdDateTime", str(appt, "createdDateTime"));
        row.addProperty("scheduledDate", str(appt, "scheduledDate"));
        row.addProperty("scheduledTime", str(appt, "scheduledTime"));
        row.addProperty("appointmentStatus", str(appt, "status"));
        row.addProperty("recommendationUploaded", flag(appt, "recommendationReleased"));
        row.addProperty("facilitatorGlobalLevelViewOpdNotes", false);
        row.addProperty("patientAllowedToPay", CommonEndpoints.amountDue(store, appt) > 0);
        row.addProperty("showPayNowButton", CommonEndpoints.amountDue(store, appt) > 0);
        return row;
    }

    /** The detail of one appointment, as the app's appointment screens read it. */
    static JsonObject detail(Store store, JsonObject appt) {
        JsonObject detail = row(store, appt);
        String status = str(appt, "status");
        detail.addProperty("status", status);
        for (String field : new String[]{"patientQuery", "remarks", "preferredDate", "preferredTimeSlot",
                "recommendationType", "recommendationFileName", "clinicCode", "facilityId"}) {
            detail.addProperty(field, str(appt, field));
        }
        // The app's word for a fee paid before the consultation.
        detail.addProperty("paymentStatus", "PAID".equals(str(appt, "paymentStatus")) ? "PREPAID" : str(appt, "paymentStatus"));
        JsonObject location = store.find("locations", "facilityId", String.valueOf(str(appt, "facilityId")));
        detail.addProperty("appointmentLocation", location == null ? null : str(location, "name"));
        detail.addProperty("meetingid", meetingId(appt));
        detail.add("bookedByUser", AccountEndpoints.profile(store.find("accounts", "id", str(appt, "bookedById"))));
        if (!str(appt, "patientId").equals(str(appt, "bookedById"))) {
            detail.add("bookedForFamilyMember", AccountEndpoints.profile(store.find("accounts", "id", str(appt, "patientId"))));
        }
        detail.add("doctor", doctor(store, appt) == null ? null : SlotPaymentEndpoints.doctorDto(store, appt.get("doctorId").getAsInt()));
        JsonObject schedule = new JsonObject();
        schedule.addProperty("date", str(appt, "scheduledDate"));
        schedule.addProperty("time", str(appt, "scheduledTime"));
        detail.add("schedule", schedule);
        detail.addProperty("patientAllowedToCancel", CANCELLABLE.contains(status));
        detail.addProperty("patientAllowedToUploadFiles", CommonEndpoints.UPLOADABLE.contains(status));
        detail.add("uploadEntity", files(store, CommonEndpoints.array(appt, "uploadIds")));
        detail.addProperty("recommendationReleased", flag(appt, "recommendationReleased"));
        JsonObject followUp = new JsonObject();
        followUp.add("followupUploads", files(store, appt.getAsJsonArray("followupUploadIds")));
        detail.add("followUpSuggested", followUp);
        JsonArray awaiting = new JsonArray();
        for (JsonElement e : CommonEndpoints.array(appt, "awaitingDetails")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.add("uploadEntity", files(store, a.getAsJsonArray("uploadIds")));
            awaiting.add(a);
        }
        detail.add("awaitingDetails", awaiting);
        JsonObject refund = new JsonObject();
        refund.addProperty("refundApplicable", appt.has("refundApplicable") ? str(appt, "refundApplicable") : "N");
        detail.add("appointmentRequestsPayment", refund);
        detail.addProperty("appointmentfees", appt.has("notesFee") ? appt.get("notesFee").getAsInt() : appt.get("fee").getAsInt());
        detail.add("answers", appt.get("answers"));
        return detail;
    }

    private static boolean within(Date value, String from, String to) {
        Date fromDate = date(from, "dd-MM-yyyy");
        Date toDate = date(to, "dd-MM-yyyy");
        return value != null && (fromDate == null || !value.before(fromDate)) && (toDate == null || !value.after(toDate));
    }

    private static String checksum(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hash);
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("appointments");

        // The appointments of the patient, filtered by status, dates, types and doctor, sorted by scheduled date.
        server.route("GET", "rest/api/patientappointments", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject patient = CommonEndpoints.subject(store, account, request.query.get("switchedId"));
            if (patient == null) {
                return error(403, "Not a family member of this account");
            }
            Map<String, String> q = request.query;
            List<String> statuses = Arrays.asList(q.getOrDefault("appointmentStatus", "").split(","));
            List<String> types = q.containsKey("appointmentType") ? Arrays.asList(q.get("appointmentType").split(",")) : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("appointments")) {
                JsonObject appt = e.getAsJsonObject();
                Date scheduled = date(str(appt, "scheduledDate"), "dd/MM/yyyy");
                Date requested = date(str(appt, "createdDateTime"), "dd/MM/yyyy");
                boolean byDate = !q.containsKey("appointmentDateFrom") && !q.containsKey("appointmentDateTo")
                        || within(scheduled, q.get("appointmentDateFrom"), q.get("appointmentDateTo"));
                boolean byRequest = !q.containsKey("requestedDateFrom") && !q.containsKey("requestedDateTo")
                        || within(requested, q.get("requestedDateFrom"), q.get("requestedDateTo"));
                if (appt.get("patientId").getAsInt() == patient.get("id").getAsInt()
                        && (!q.containsKey("appointmentStatus") || statuses.contains(str(appt, "status")))
                        && (types == null || types.contains(str(consultationType(store, appt), "name")))
                        && (!q.containsKey("doctor") || q.get("doctor").equals(str(appt, "doctorId")))
                        && byDate && byRequest) {
                    found.add(appt);
                }
            }
            Comparator<JsonObject> bySchedule = Comparator.comparing(
                    a -> date(str(a, "scheduledDate") + " " + str(a, "scheduledTime"), "dd/MM/yyyy HH:mm:ss"),
                    Comparator.nullsLast(Comparator.naturalOrder()));
            found.sort(q.getOrDefault("sort", "").endsWith("desc") ? bySchedule.reversed() : bySchedule);
            JsonArray content = new JsonArray();
            found.stream().limit(Integer.parseInt(q.getOrDefault("size", "20"))).forEach(a -> content.add(row(store, a)));
            JsonObject page = new JsonObject();
            page.add("content", content);
            page.addProperty("totalElements", found.size());
            return ok(page);
        });

        // Cancels an upcoming appointment for one of the listed reasons (its code or text).
        server.route("POST", "rest/api/userDirectCancel/appointment/cancel/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = CommonEndpoints.appointment(store, account, request.param(0));
            if (appt == null) {
                return error(404, "No such appointment");
            }
            String reason = request.query.get("reasonCode");
            JsonObject listed = null;
            for (JsonElement e : store.list("dropdowns")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("type").getAsString().equals("CANCEL_APPOINTMENT_REASON_PATIENT")
                        && (r.get("name").getAsString().equals(reason) || r.get("description").getAsString().equals(reason))) {
                    listed = r;
                }
            }
            if (listed == null) {
                return error(400, "Please choose a reason for cancelling");
            }
            if (!CANCELLABLE.contains(str(appt, "status"))) {
                return error(400, "This appointment can no longer be cancelled");
            }
            appt.addProperty("status", "CANCELLED");
            appt.addProperty("cancelReason", listed.get("name").getAsString());
            return ok(detail(store, appt));
        });

        server.route("POST", "rest/api/user/appointment/request/reschedule", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            JsonObject appt = CommonEndpoints.appointment(store, account, body.getAsJsonObject("appointmentRequests").get("id").getAsString());
            if (appt == null) {
                return error(404, "No such appointment");
            }
            if (!Arrays.asList("SCHEDULED", "SCHEDULED_WO_UHID", "INPROGRESS", "MISSED").contains(str(appt, "status"))) {
                return error(400, "This appointment can't be rescheduled");
            }
            appt.addProperty("status", "PENDING_FOR_RESCHEDULE");
            appt.addProperty("rescheduleReason", body.get("reason").getAsString().trim());
            return ok(new LinkedHashMap<>());
        });

        // The patient's answer to an awaiting request: the request is closed and the appointment resubmitted.
        server.route("PUT", "rest/api/user/appointment/reply/awaiting/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject patient = CommonEndpoints.subject(store, account, request.query.get("switchedId"));
            for (JsonElement e : store.list("appointments")) {
                JsonObject appt = e.getAsJsonObject();
                for (JsonElement a : CommonEndpoints.array(appt, "awaitingDetails")) {
                    JsonObject awaiting = a.getAsJsonObject();
                    if (patient != null && awaiting.get("id").getAsString().equals(request.param(0))
                            && str(appt, "patientId").equals(str(patient, "id")) && !flag(awaiting, "answered")) {
                        awaiting.addProperty("answered", true);
                        appt.addProperty("status", "RESUBMITTED");
                        return ok(detail(store, appt));
                    }
                }
            }
            return error(404, "No open request");
        });

        server.route("GET", "rest/api/appointment/{}/consultationQueries", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            if (CommonEndpoints.appointment(store, account, request.param(0)) == null) {
                return error(404, "No such appointment");
            }
            List<JsonObject> queries = new ArrayList<>();
            for (JsonElement e : store.list("consultationQueries")) {
                if (e.getAsJsonObject().get("appointmentId").getAsString().equals(request.param(0))) {
                    queries.add(e.getAsJsonObject());
                }
            }
            queries.sort(Comparator.comparing((JsonObject o) -> o.get("id").getAsInt()).reversed());
            JsonObject page = new JsonObject();
            JsonArray content = new JsonArray();
            queries.forEach(content::add);
            page.add("content", content);
            return ok(page);
        });

        // A question about paid consultation notes.
        server.route("POST", "rest/api/appointment/consultationQuery", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            JsonObject appt = CommonEndpoints.appointment(store, account, body.get("appointmentId").getAsString());
            if (appt == null || !str(appt, "status").equals("PAID") || str(body, "queryOrReply").trim().isEmpty()) {
                return error(400, "Questions can be asked once the consultation notes are paid for");
            }
            JsonObject patient = CommonEndpoints.subject(store, account, request.query.get("switchedId"));
            JsonObject query = new JsonObject();
            query.addProperty("id", store.nextId("consultationQueries"));
            query.add("appointmentId", appt.get("id"));
            query.add("queryOrReply", body.get("queryOrReply"));
            query.addProperty("postedBy", "Patient");
            query.addProperty("replyFlag", false);
            query.add("patientFirstName", patient.get("firstName"));
            query.add("patientLastName", patient.get("lastName"));
            query.addProperty("postedQueryOn", CommonEndpoints.now());
            store.list("consultationQueries").add(query);
            return ok(query);
        });

        // The meeting of a video consultation that is scheduled or in progress.
        server.route("GET", "rest/api/conference/getmeetingid/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = CommonEndpoints.appointment(store, account, request.param(0));
            if (appt == null) {
                return error(404, "No such appointment");
            }
            if (meetingId(appt) == null) {
                return error(400, "There is no video consultation to join for this appointment");
            }
            appt.addProperty("meetingId", meetingId(appt));
            JsonObject patient = CommonEndpoints.subject(store, account, request.query.get("switchedId"));
            JsonObject meeting = new JsonObject();
            meeting.addProperty("meetingId", meetingId(appt));
            meeting.addProperty("password", checksum("meeting" + appt.get("id")).substring(0, 6));
            meeting.addProperty("displayName", str(patient, "firstName") + " " + str(patient, "lastName"));
            return ok(meeting);
        });

    }
}
