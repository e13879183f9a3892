/*
 * Backend stand-in (see BackendServer): my appointments: list, detail, cancel, reschedule, files, notes and chat, video (issue 11).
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
import java.util.TimeZone;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class AppointmentEndpoints {

    private static final List<String> CANCELLABLE = Arrays.asList("RAISED", "AWAITING", "SCHEDULED",
            "SCHEDULED_WO_UHID", "RESUBMITTED", "PENDING_FOR_RESCHEDULE");
    private static final List<String> UPLOADABLE = Arrays.asList("RAISED", "AWAITING", "SCHEDULED",
            "SCHEDULED_WO_UHID", "RESUBMITTED", "PENDING_FOR_RESCHEDULE", "INPROGRESS");

    private AppointmentEndpoints() {
    }

    /** The account whose appointments a request is about: the signed-in one, or the family member of link switchedId. */
    private static JsonObject patient(BackendServer server, BackendServer.Request request, JsonObject account) {
        String switched = request.query.get("switchedId");
        if (switched == null) {
            return account;
        }
        JsonObject link = server.store.find("familyLinks", "id", switched);
        if (link == null || !link.get("patientId").getAsString().equals(account.get("id").getAsString())) {
            return null;
        }
        return server.store.find("accounts", "id", link.get("familyMemberId").getAsString());
    }

    /** The patient's appointment with the given id, or null. */
    private static JsonObject appointment(BackendServer server, BackendServer.Request request, JsonObject account, String id) {
        JsonObject patient = patient(server, request, account);
        JsonObject appt = patient == null || !id.matches("\\d+") ? null : server.store.find("appointments", "id", id);
        return appt != null && appt.get("patientId").getAsInt() == patient.get("id").getAsInt() ? appt : null;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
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

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date());
    }

    /** What is still to be paid: the consultation fee while scheduled and unpaid, or the notes fee of a completed consultation. */
    private static int amountDue(JsonObject appt) {
        String status = str(appt, "status");
        if (status.startsWith("SCHEDULED") && !"PREPAID".equals(str(appt, "paymentStatus"))) {
            return appt.get("fee").getAsInt();
        }
        if (status.equals("COMPLETED") && flag(appt, "recommendationReleased") && appt.has("notesFee")) {
            return appt.get("notesFee").getAsInt();
        }
        return 0;
    }

    private static JsonObject doctor(Store store, JsonObject appt) {
        String id = str(appt, "doctorId");
        return id == null ? null : store.find("doctors", "id", id);
    }

    private static JsonObject consultationType(Store store, JsonObject appt) {
        return store.find("consultationTypes", "id", appt.get("consultationTypeId").getAsString());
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
        if (appt.get("consultationTypeId").getAsInt() != 3 || !Arrays.asList("SCHEDULED", "INPROGRESS").contains(str(appt, "status"))) {
            return null;
        }
        return str(appt, "meetingId") != null ? str(appt, "meetingId") : String.valueOf(8_100_000_000L + appt.get("id").getAsInt());
    }

    /** One row of the appointment list. */
    private static JsonObject row(Store store, JsonObject appt) {
        JsonObject row = new JsonObject();
        JsonObject doctor = doctor(store, appt);
        row.add("id", appt.get("id"));
        row.add("consultationType", consultationType(store, appt));
        row.addProperty("doctorId", doctor == null ? 0 : doctor.get("id").getAsInt());
        row.addProperty("doctorFirstName", doctor == null ? null : str(doctor, "firstName"));
        row.addProperty("doctorLastName", doctor == null ? null : str(doctor, "lastName"));
        row.addProperty("doctorPrefix", doctor == null ? null : str(doctor, "prefix"));
        row.addProperty("createdDateTime", str(appt, "createdDateTime"));
        row.addProperty("scheduledDate", str(appt, "scheduledDate"));
        row.addProperty("scheduledTime", str(appt, "scheduledTime"));
        row.addProperty("appointmentStatus", str(appt, "status"));
        row.addProperty("recommendationUploaded", flag(appt, "recommendationReleased"));
        row.addProperty("facilitatorGlobalLevelViewOpdNotes", false);
        row.addProperty("patientAllowedToPay", amountDue(appt) > 0);
        row.addProperty("showPayNowButton", amountDue(appt) > 0);
        return row;
    }

    /** The detail of one appointment. */
    private static JsonObject detail(Store store, JsonObject appt) {
        JsonObject detail = row(store, appt);
        String status = str(appt, "status");
        detail.addProperty("status", status);
        for (String field : new String[]{"patientQuery", "remarks", "preferredDate", "preferredTimeSlot", "paymentStatus",
                "recommendationType", "recommendationFileName"}) {
            detail.addProperty(field, str(appt, field));
        }
        detail.addProperty("meetingid", meetingId(appt));
        JsonObject booker = AccountEndpoints.profile(store.find("accounts", "id", appt.get("bookedById").getAsString()));
        detail.add("bookedByUser", booker);
        if (appt.get("patientId").getAsInt() != appt.get("bookedById").getAsInt()) {
            detail.add("bookedForFamilyMember", AccountEndpoints.profile(store.find("accounts", "id", appt.get("patientId").getAsString())));
        }
        JsonObject doctor = doctor(store, appt);
        detail.add("doctor", doctor);
        JsonObject schedule = new JsonObject();
        schedule.addProperty("date", str(appt, "scheduledDate"));
        schedule.addProperty("time", str(appt, "scheduledTime"));
        detail.add("schedule", schedule);
        detail.addProperty("patientAllowedToCancel", CANCELLABLE.contains(status));
        detail.addProperty("patientAllowedToUploadFiles", UPLOADABLE.contains(status));
        detail.add("uploadEntity", files(store, appt.getAsJsonArray("uploadIds")));
        detail.addProperty("recommendationReleased", flag(appt, "recommendationReleased"));
        JsonObject followUp = new JsonObject();
        followUp.add("followupUploads", files(store, appt.getAsJsonArray("followupUploadIds")));
        detail.add("followUpSuggested", followUp);
        JsonArray awaiting = new JsonArray();
        for (JsonElement e : appt.getAsJsonArray("awaitingDetails")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.add("uploadEntity", files(store, a.getAsJsonArray("uploadIds")));
            awaiting.add(a);
        }
        detail.add("awaitingDetails", awaiting);
        JsonObject refund = new JsonObject();
        refund.addProperty("refundApplicable", appt.has("refundApplicable") ? str(appt, "refundApplicable") : "N");
        detail.add("appointmentRequestsPayment", refund);
        if (doctor != null) {
            for (JsonElement e : store.list("consultations")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("doctorId").equals(doctor.get("id")) && c.get("consultationTypeId").equals(appt.get("consultationTypeId"))) {
                    detail.add("clinicCode", c.get("clinicCode"));
                    detail.add("facilityId", c.get("facilityId"));
                }
            }
        }
        detail.addProperty("appointmentfees", appt.has("notesFee") ? appt.get("notesFee").getAsInt() : appt.get("fee").getAsInt());
        return detail;
    }

    private static boolean within(Date value, String from, String to) {
        Date fromDate = date(from, "dd-MM-yyyy");
        Date toDate = date(to, "dd-MM-yyyy");
        return value != null && (fromDate == null || !value.before(fromDate)) && (toDate == null || !value.after(toDate));
    }

    /** A file of the store's "uploads" list that was sent as multipart part "file". */
    private static JsonObject saveUpload(Store store, BackendServer.Request request, JsonObject account) {
        String type = request.header("content-type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            String head = headEnd < 0 ? "" : part.substring(0, headEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher contentType = java.util.regex.Pattern.compile("(?i)content-type: *(\\S+)").matcher(head);
            byte[] data = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonObject upload = new JsonObject();
            int id = store.nextId("uploads");
            upload.addProperty("id", id);
            upload.addProperty("accountId", account.get("id").getAsInt());
            upload.addProperty("name", "doc_" + id + "_" + name.group(1).replaceAll("\\..*$", ""));
            upload.addProperty("originalName", name.group(1));
            upload.addProperty("contentype", contentType.find() ? contentType.group(1) : "application/octet-stream");
            upload.addProperty("data", Base64.getEncoder().encodeToString(data));
            store.list("uploads").add(upload);
            return upload;
        }
        return null;
    }

    private static void removeId(JsonArray ids, String id) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i).getAsString().equals(id)) {
                ids.remove(i);
            }
        }
    }

    private static String checksum(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hash);
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("appointments");
        // Added to the shared lists rather than replacing them.
        store.data.remove("appointmentUploads").getAsJsonArray().forEach(store.list("uploads")::add);
        store.data.remove("appointmentQueries").getAsJsonArray().forEach(store.list("consultationQueries")::add);
        store.data.remove("cancelReasons").getAsJsonArray().forEach(store.list("dropdowns")::add);

        // The appointments of the patient, filtered by status, dates, types and doctor, sorted by scheduled date.
        server.route("GET", "rest/api/patientappointments", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject patient = patient(server, request, account);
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

        server.route("GET", "rest/api/appointment/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.param(0));
            return appt == null ? error(404, "No such appointment") : ok(detail(store, appt));
        });

        // Doctor suggestions for the filter: doctors whose name holds the term.
        server.route("GET", "rest/api/doctors/rank", request -> {
            String term = request.query.getOrDefault("term", "").toLowerCase().replaceFirst("^dr\\.? *", "");
            JsonArray content = new JsonArray();
            for (JsonElement e : store.list("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                String name = (str(doctor, "firstName") + " " + str(doctor, "lastName")).toLowerCase();
                if (name.contains(term) && content.size() < Integer.parseInt(request.query.getOrDefault("size", "10"))) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("rank", content.size() + 1);
                    hit.add("doctorDto", doctor);
                    content.add(hit);
                }
            }
            JsonObject page = new JsonObject();
            page.add("content", content);
            return ok(page);
        });

        // Dropdown values of one type, such as the patient's cancel reasons.
        server.route("GET", "rest/api/user/dropdown", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            JsonArray values = new JsonArray();
            for (JsonElement e : store.list("dropdowns")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(request.query.get("type"))) {
                    values.add(e);
                }
            }
            return ok(values);
        });

        // Cancels an upcoming appointment for one of the listed reasons (its code or text).
        server.route("POST", "rest/api/userDirectCancel/appointment/cancel/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.param(0));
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
            JsonObject appt = appointment(server, request, account, body.getAsJsonObject("appointmentRequests").get("id").getAsString());
            if (appt == null) {
                return error(404, "No such appointment");
            }
            if (!Arrays.asList("SCHEDULED", "SCHEDULED_WO_UHID", "MISSED").contains(str(appt, "status"))) {
                return error(400, "This appointment can't be rescheduled");
            }
            appt.addProperty("status", "PENDING_FOR_RESCHEDULE");
            appt.addProperty("rescheduleReason", body.get("reason").getAsString().trim());
            return ok(new LinkedHashMap<>());
        });

        // A file uploaded for later attachment; answers a list with the new file.
        server.route("POST", "rest/api/fileupload/documents", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject upload = saveUpload(store, request, account);
            if (upload == null) {
                return error(400, "No file was sent");
            }
            JsonObject answer = new JsonObject();
            answer.add("id", upload.get("id"));
            answer.add("name", upload.get("name"));
            answer.add("originalName", upload.get("originalName"));
            JsonArray list = new JsonArray();
            list.add(answer);
            return ok(list);
        });

        // Attaches uploaded files: to the open awaiting request while awaiting, else to the appointment.
        server.route("PUT", "rest/api/appointment/{}/updateDocuments", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.param(0));
            if (appt == null || !UPLOADABLE.contains(str(appt, "status"))) {
                return error(appt == null ? 404 : 400, "Files can't be added to this appointment");
            }
            JsonArray target = appt.getAsJsonArray("uploadIds");
            for (JsonElement e : appt.getAsJsonArray("awaitingDetails")) {
                if (str(appt, "status").equals("AWAITING") && !flag(e.getAsJsonObject(), "answered")) {
                    target = e.getAsJsonObject().getAsJsonArray("uploadIds");
                }
            }
            for (String id : request.query.getOrDefault("uploadDocumentId", "").split(",")) {
                JsonObject upload = store.find("uploads", "id", id);
                if (upload == null || upload.get("accountId").getAsInt() != account.get("id").getAsInt()) {
                    return error(400, "Unknown file " + id);
                }
                removeId(target, id);
                target.add(upload.get("id"));
            }
            return ok(new LinkedHashMap<>());
        });

        server.route("POST", "rest/api/remove/{}/appointment/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.param(1));
            if (appt == null) {
                return error(404, "No such appointment");
            }
            removeId(appt.getAsJsonArray("uploadIds"), request.param(0));
            appt.getAsJsonArray("awaitingDetails").forEach(a -> removeId(a.getAsJsonObject().getAsJsonArray("uploadIds"), request.param(0)));
            return ok(new LinkedHashMap<>());
        });

        // A file of the signed-in account's appointments: an uploaded document, or consultation notes once released.
        server.route("GET", "rest/api/getUploadedFileFromApi/{}/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            String name = request.param(1);
            byte[] bytes = null;
            String type = "application/pdf";
            JsonObject upload = store.find("uploads", "name", name);
            if (upload != null && upload.get("accountId").getAsInt() == account.get("id").getAsInt()) {
                bytes = upload.has("data") ? Base64.getDecoder().decode(upload.get("data").getAsString())
                        : upload.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                type = upload.get("contentype").getAsString();
            }
            JsonObject appt = store.find("appointments", "recommendationFileName", name);
            if (request.param(0).equals("recommendations") && appt != null && appt.get("bookedById").equals(account.get("id"))
                    && str(appt, "status").equals("PAID")) {
                JsonObject doctor = doctor(store, appt);
                bytes = ("Consultation notes of appointment " + appt.get("id") + " by Dr. " + str(doctor, "firstName") + " "
                        + str(doctor, "lastName") + ": " + str(appt, "patientQuery")).getBytes(StandardCharsets.UTF_8);
            }
            if (bytes == null) {
                return error(404, "No such file");
            }
            BackendServer.Response file = new BackendServer.Response(200, bytes);
            file.contentType = type;
            return file;
        });

        // The patient's answer to an awaiting request: the request is closed and the appointment resubmitted.
        server.route("PUT", "rest/api/user/appointment/reply/awaiting/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject patient = patient(server, request, account);
            for (JsonElement e : store.list("appointments")) {
                JsonObject appt = e.getAsJsonObject();
                for (JsonElement a : appt.getAsJsonArray("awaitingDetails")) {
                    JsonObject awaiting = a.getAsJsonObject();
                    if (patient != null && awaiting.get("id").getAsString().equals(request.param(0))
                            && appt.get("patientId").equals(patient.get("id")) && !flag(awaiting, "answered")) {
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
            if (appointment(server, request, account, request.param(0)) == null) {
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
            JsonObject appt = appointment(server, request, account, body.get("appointmentId").getAsString());
            if (appt == null || !str(appt, "status").equals("PAID") || str(body, "queryOrReply").trim().isEmpty()) {
                return error(400, "Questions can be asked once the consultation notes are paid for");
            }
            JsonObject patient = patient(server, request, account);
            JsonObject query = new JsonObject();
            query.addProperty("id", store.nextId("consultationQueries"));
            query.add("appointmentId", appt.get("id"));
            query.add("queryOrReply", body.get("queryOrReply"));
            query.addProperty("postedBy", "Patient");
            query.addProperty("replyFlag", false);
            query.add("patientFirstName", patient.get("firstName"));
            query.add("patientLastName", patient.get("lastName"));
            query.addProperty("postedQueryOn", now());
            store.list("consultationQueries").add(query);
            return ok(query);
        });

        // The meeting of a video consultation that is scheduled or in progress.
        server.route("GET", "rest/api/conference/getmeetingid/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.param(0));
            if (appt == null) {
                return error(404, "No such appointment");
            }
            if (meetingId(appt) == null) {
                return error(400, "There is no video consultation to join for this appointment");
            }
            JsonObject patient = patient(server, request, account);
            JsonObject meeting = new JsonObject();
            meeting.addProperty("meetingId", meetingId(appt));
            meeting.addProperty("password", checksum("meeting" + appt.get("id")).substring(0, 6));
            meeting.addProperty("displayName", str(patient, "firstName") + " " + str(patient, "lastName"));
            return ok(meeting);
        });

        // Whether an appointment still has something to pay.
        server.route("GET", "rest/api/payment/previous", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = appointment(server, request, account, request.query.getOrDefault("appointmentid", ""));
            if (appt == null) {
                return error(400, "No such appointment");
            }
            if (amountDue(appt) > 0) {
                return ok(Map.of("message", "Proceed For Payment"));
            }
            return str(appt, "status").equals("PAID") || "PREPAID".equals(str(appt, "paymentStatus"))
                    ? ok(Map.of("message", "Already Paid")) : error(400, "Nothing to pay for this appointment");
        });

        // A payment order for what is due, signed with a checksum that the transaction response must bring back.
        server.route("GET", "rest/api/transaction/checksum/generate", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject appt = store.find("appointments", "id", request.query.getOrDefault("appointmentid", ""));
            if (appt == null || !appt.get("bookedById").equals(account.get("id")) || amountDue(appt) == 0) {
                return error(400, "Nothing to pay for this appointment");
            }
            Map<String, String> order = new LinkedHashMap<>();
            order.put("ORDER_ID", "ORD" + appt.get("id") + "_" + (store.list("paymentOrders").size() + 1));
            order.put("MID", "STANDIN0001");
            order.put("CUST_ID", "CUST" + account.get("id"));
            order.put("CHANNEL_ID", "WAP");
            order.put("INDUSTRY_TYPE_ID", "Retail");
            order.put("WEBSITE", "APPSTAGING");
            order.put("TXN_AMOUNT", String.valueOf(amountDue(appt)));
            order.put("CALLBACK_URL", server.baseUrl() + "rest/api/transaction/response");
            order.put("CHECKSUMHASH", checksum(order.toString()));
            JsonObject stored = BackendServer.GSON.toJsonTree(order).getAsJsonObject();
            stored.add("appointmentId", appt.get("id"));
            stored.addProperty("status", "PENDING");
            stored.addProperty("redirectUrl", request.query.get("redirectUrl"));
            store.list("paymentOrders").add(stored);
            return ok(order);
        });

        // The payment gateway's answer for an order; a successful one pays what the order was for.
        server.route("POST", "rest/api/transaction/response", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            Map<String, String> q = request.query;
            JsonObject order = store.find("paymentOrders", "ORDER_ID", q.getOrDefault("ORDERID", ""));
            if (order == null || !order.get("CHECKSUMHASH").getAsString().equals(q.get("CHECKSUMHASH"))
                    || !order.get("status").getAsString().equals("PENDING")) {
                return error(400, "Unknown or already settled order");
            }
            boolean paid = "TXN_SUCCESS".equals(q.get("STATUS")) && order.get("TXN_AMOUNT").getAsString().equals(q.get("TXNAMOUNT"));
            order.addProperty("status", paid ? "PAID" : "FAILED");
            order.addProperty("TXNID", q.get("TXNID"));
            JsonObject appt = store.find("appointments", "id", order.get("appointmentId").getAsString());
            if (paid && str(appt, "status").equals("COMPLETED")) {
                appt.addProperty("status", "PAID");
            } else if (paid) {
                appt.addProperty("paymentStatus", "PREPAID");
            }
            return ok(Map.of("status", order.get("status").getAsString()));
        });
    }
}
