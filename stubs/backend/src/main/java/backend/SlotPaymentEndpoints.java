/*
 * Backend stand-in (see BackendServer): booking, second half: problem and files, slots, payment, confirmation, instant and vaccination.
 *
 * Slots are computed from the doctors' weekly schedules (backend/slots.json "schedules": doctorId,
 * facilityId, clinicCode, consultationTypeId, days (1 = Monday), start, end, slotMinutes, prepayment,
 * refund, optionally daysAhead: how far ahead the calendar is open; times in IST) less the SCHEDULED appointments and the holds that have not run out. A hold lasts
 * "slotHoldSeconds" (300) from when it is made; tests may lower that number in the store.
 * Appointments, uploads and payment orders are kept in the shared lists (see CommonEndpoints).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.message;
import static backend.CommonEndpoints.str;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class SlotPaymentEndpoints {

    static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter APP = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String ELAPSED = "Your time has elapsed. Please pick the slot again.";

    private SlotPaymentEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("slots");

        // The free slots of a doctor for a consultation type, day by day.
        server.route("GET", "rest/api/user/patient/availablity", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            int doctorId = Integer.parseInt(request.query.get("doctor"));
            int typeId = typeId(store, request.query.get("consultationType"));
            LocalDate from = LocalDate.parse(request.query.get("fromDate"), SLASHED);
            LocalDate to = LocalDate.parse(request.query.get("toDate"), SLASHED);
            String clinic = request.query.get("clinicCode");
            JsonArray availability = new JsonArray();
            for (LocalDate day = from; day.isBefore(to); day = day.plusDays(1)) {
                for (JsonElement e : store.list("schedules")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("doctorId").getAsInt() != doctorId || s.get("consultationTypeId").getAsInt() != typeId
                            || (clinic != null && !clinic.equals("ALL") && !clinic.equals(s.get("clinicCode").getAsString()))
                            || !worksOn(s, day)) {
                        continue;
                    }
                    StringBuilder flag = new StringBuilder();
                    for (LocalTime t = time(s, "start"); t.isBefore(time(s, "end")); t = t.plusMinutes(s.get("slotMinutes").getAsInt())) {
                        if (free(store, doctorId, day, t)) {
                            flag.append(flag.length() == 0 ? "" : ",").append('{').append(t).append('-')
                                    .append(t.plusMinutes(s.get("slotMinutes").getAsInt())).append(',')
                                    .append(flagOf(s, "prepayment", "N")).append(',').append(flagOf(s, "refund", "Y")).append('}');
                        }
                    }
                    JsonObject day1 = new JsonObject();
                    day1.addProperty("date", ISO.format(day));
                    day1.addProperty("clinicCode", s.get("clinicCode").getAsString());
                    day1.addProperty("facilityId", s.get("facilityId").getAsString());
                    day1.addProperty("slotsFlag", "{" + flag + "}");
                    day1.addProperty("forcedSlotsAvail", "N");
                    day1.addProperty("forcedSlots", "{}");
                    availability.add(day1);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("clinicCode", clinic);
            data.addProperty("practitionerId", String.valueOf(doctorId));
            data.add("availability", availability);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return ok(answer);
        });

        // Holds a free slot for the signed-in user for slotHoldSeconds.
        server.route("POST", "rest/api/user/appointment/blockslot", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            int doctorId = Integer.parseInt(request.query.get("doctorId"));
            LocalDate day = LocalDate.parse(request.query.get("appointmentDate"), ISO);
            LocalTime t = LocalTime.parse(request.query.get("appointmentTime"));
            JsonObject schedule = scheduleAt(store, doctorId, request.query.get("clinicCode"), day, t);
            if (schedule == null || !free(store, doctorId, day, t)) {
                return error(400, "This slot is no longer available. Please choose another slot.");
            }
            JsonObject hold = hold(store, account, schedule, day, t, request.query.get("patientId"));
            JsonObject data = new JsonObject();
            data.addProperty("blockedRefId", hold.get("blockedRefId").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            answer.addProperty("status", "SUCCESS");
            return ok(answer);
        });

        // Releases a hold of the signed-in user.
        server.route("PUT", "rest/api/user/appointment/unblockslot", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject hold = store.find("slotHolds", "blockedRefId", request.query.get("blockedRefId"));
            if (hold == null || hold.get("accountId").getAsInt() != account.get("id").getAsInt()) {
                return error(400, "No such slot is held.");
            }
            store.list("slotHolds").remove(hold);
            return ok(message("The slot is released."));
        });

        // The fee of a visit: free when it follows a visit to the same doctor within 7 days.
        server.route("POST", "rest/api/consultations/his/check/followup", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            Map<String, String> q = request.query;
            JsonObject appointment = q.get("appointmentId") == null ? null : store.find("appointments", "id", q.get("appointmentId"));
            String fee = appointment != null ? appointment.get("fee").getAsString()
                    : consultationFee(store, q.get("doctorId"), q.get("visitMode"), q.get("clinicCode"));
            if (fee == null) {
                return error(400, "No consultation of this kind is offered by this doctor.");
            }
            boolean followUp = appointment == null && isFollowUp(store, q.get("patientId"), q.get("doctorId"), q.get("visitDate"));
            JsonObject data = new JsonObject();
            data.addProperty("allowFreeVisit", followUp ? "Y" : "N");
            data.addProperty("applicableFee", followUp ? "0" : fee);
            data.addProperty("chargeableVisitType", followUp ? "FOLLOWUP" : "NEW");
            data.add("discountedFee", null);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return ok(answer);
        });

        // The fee after a coupon.
        server.route("GET", "rest/api/coupons", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            Map<String, String> q = request.query;
            JsonObject appointment = q.get("appointmentId") == null ? null : store.find("appointments", "id", q.get("appointmentId"));
            String fee = appointment != null ? appointment.get("fee").getAsString()
                    : consultationFee(store, q.get("doctorId"), q.get("visitMode"), q.get("clinicCode"));
            Integer discounted = fee == null ? null : applyCoupon(store, q.get("couponCode"), Integer.parseInt(fee));
            if (discounted == null) {
                return error(400, "Invalid coupon code");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("appointmentFees", discounted);
            return ok(answer);
        });

        // Books an appointment without payment: a request for a preferred date (selfSchedule=false)
        // or, with selfSchedule=true, on the held slot, which PUT .../schedule then fixes.
        server.route("POST", "rest/api/user/appointment", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            String ref = blockRef(body);
            if (ref != null && activeHold(store, ref) == null) {
                return error(400, ELAPSED);
            }
            JsonObject appointment = newAppointment(store, account, body);
            appointment.addProperty("status", ref != null ? "SCHEDULE_PENDING" : "REQUESTED");
            return ok(AppointmentEndpoints.detail(store, appointment));
        });

        // Fixes a booked appointment on its held (or a free) slot.
        server.route("PUT", "rest/api/appointment/{}/schedule", request -> {
            JsonObject account = server.account(request);
            JsonObject appointment = CommonEndpoints.appointment(store, account, request.param(0));
            if (appointment == null) {
                return account == null ? unauthorized() : error(404, "No such appointment.");
            }
            JsonObject model = request.json(JsonObject.class);
            JsonObject when = model.getAsJsonObject("schedule");
            LocalDate day = LocalDate.parse(when.get("date").getAsString(), APP);
            LocalTime t = LocalTime.parse(when.get("time").getAsString());
            int doctorId = model.getAsJsonObject("doctor").get("id").getAsInt();
            JsonObject hold = appointment.has("blockReferenceId") ? activeHold(store, appointment.get("blockReferenceId").getAsString()) : null;
            boolean held = hold != null && hold.get("date").getAsString().equals(ISO.format(day)) && hold.get("time").getAsString().equals(t.toString());
            if (!held && (scheduleAt(store, doctorId, model.get("clinicCode").getAsString(), day, t) == null || !free(store, doctorId, day, t))) {
                return error(400, hold == null && appointment.has("blockReferenceId") ? ELAPSED : "This slot is no longer available.");
            }
            store.list("slotHolds").remove(hold);
            setSchedule(appointment, day, t);
            appointment.addProperty("status", "SCHEDULED");
            return ok(message("The appointment is scheduled."));
        });

        // Creates an unpaid appointment (on the held slot, or for a preferred date) and the
        // payment order that the payment SDK is to take.
        server.route("POST", "rest/api/prepayment/paymentRequest", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            String ref = blockRef(body);
            JsonObject hold = ref == null ? null : activeHold(store, ref);
            if (ref != null && hold == null) {
                return error(400, ELAPSED);
            }
            JsonObject payment = body.getAsJsonObject("appointmentRequestsPayment");
            JsonElement coupon = payment == null ? null : payment.get("couponCodeDTO");
            if (coupon != null && coupon.isJsonObject()) {
                String fee = consultationFee(store, String.valueOf(body.getAsJsonObject("doctor").get("id").getAsInt()),
                        typeName(store, body.getAsJsonObject("consultationType").get("id").getAsInt()), str(body, "clinicCode"));
                Integer discounted = fee == null ? null : applyCoupon(store, str(coupon.getAsJsonObject(), "couponCode"), Integer.parseInt(fee));
                if (discounted == null || !String.valueOf(discounted).equals(str(body, "appointmentfees"))) {
                    return error(400, "Invalid coupon code");
                }
            }
            JsonObject appointment = newAppointment(store, account, body);
            appointment.addProperty("status", "PAYMENT_PENDING");
            if (hold != null) {
                setSchedule(appointment, LocalDate.parse(hold.get("date").getAsString()), LocalTime.parse(hold.get("time").getAsString()));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("appointmentId", appointment.get("id").getAsInt());
            answer.put("paymentRequestParameters", CommonEndpoints.order(store, account, appointment, request));
            return ok(answer);
        });

        // Sets the fee (and coupon) of an appointment before it is paid.
        server.route("PUT", "rest/api/appointment/updateCouponAndFees", request -> {
            JsonObject account = server.account(request);
            JsonObject appointment = CommonEndpoints.appointment(store, account, request.query.get("appointmentId"));
            if (appointment == null) {
                return account == null ? unauthorized() : error(404, "No such appointment.");
            }
            String coupon = request.query.get("couponCode");
            int fee = appointment.get("fee").getAsInt();
            int asked = Integer.parseInt(request.query.get("appointmentFees"));
            if (coupon != null) {
                Integer discounted = applyCoupon(store, coupon, fee);
                if (discounted == null || discounted != asked) {
                    return error(400, "Invalid coupon code");
                }
                appointment.addProperty("couponCode", coupon);
            } else if (asked != fee) {
                return error(400, "The fee does not match.");
            }
            appointment.addProperty("amountDue", asked);
            return ok(message("The fee is updated."));
        });

        // The answers to the questions for the doctor.
        server.route("PUT", "rest/api/appointment/{}", request -> {
            JsonObject account = server.account(request);
            JsonObject appointment = CommonEndpoints.appointment(store, account, request.param(0));
            if (appointment == null) {
                return account == null ? unauthorized() : error(404, "No such appointment.");
            }
            JsonArray answers = request.json(JsonObject.class).getAsJsonArray("answers");
            if (answers == null || answers.size() == 0 || answers.get(0).isJsonNull()) {
                return error(400, "Please tell the doctor whether you had this problem before.");
            }
            appointment.add("answers", answers);
            return ok(message("Thank you, the doctor will see your answers."));
        });

        // Switches for the instant and vaccination buttons; only constants that are switched on are served.
        server.route("GET", "rest/api/medanta/constant", request -> {
            JsonObject constant = store.find("constants", "type", request.query.get("type"));
            return constant != null && constant.get("enabled").getAsBoolean() ? ok(constant) : error(404, "Not offered.");
        });

        // Instant consultation: holds the earliest free slot of the instant-consultation doctor.
        server.route("POST", "rest/api/consult/instant", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject constant = store.find("constants", "type", "INSTANT_CONSULTATION_DOCTOR");
            int doctorId = constant != null && constant.get("enabled").getAsBoolean() ? constant.get("value").getAsInt() : 0;
            LocalDateTime now = LocalDateTime.now(IST);
            for (LocalDate day = now.toLocalDate(); day.isBefore(now.toLocalDate().plusDays(2)); day = day.plusDays(1)) {
                for (JsonElement e : store.list("schedules")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("doctorId").getAsInt() != doctorId || !worksOn(s, day)) {
                        continue;
                    }
                    int minutes = s.get("slotMinutes").getAsInt();
                    for (LocalTime t = time(s, "start"); t.isBefore(time(s, "end")); t = t.plusMinutes(minutes)) {
                        if (free(store, doctorId, day, t)) {
                            JsonObject hold = hold(store, account, s, day, t, request.query.get("patientId"));
                            JsonObject consultation = consultation(store, doctorId, s.get("consultationTypeId").getAsInt(), s.get("clinicCode").getAsString());
                            Map<String, Object> answer = new LinkedHashMap<>();
                            answer.put("consultations", consultation);
                            answer.put("date", ISO.format(day));
                            answer.put("doctor", doctorDto(store, doctorId));
                            answer.put("clinicCode", s.get("clinicCode").getAsString());
                            answer.put("blockedRefId", hold.get("blockedRefId").getAsString());
                            answer.put("facilityId", s.get("facilityId").getAsString());
                            answer.put("timeSlot", t + "-" + t.plusMinutes(minutes));
                            answer.put("prepaymentMandatory", flagOf(s, "prepayment", "N"));
                            answer.put("refundApplicable", flagOf(s, "refund", "Y"));
                            return ok(answer);
                        }
                    }
                }
            }
            return error(400, "No doctor is free for an instant consultation right now. Please try later.");
        });

        server.route("GET", "rest/api/consult/vaccine/location", request -> {
            JsonArray answer = new JsonArray();
            for (JsonElement e : store.list("vaccineCentres")) {
                JsonObject c = new JsonObject();
                c.add("medantaLocationId", e.getAsJsonObject().get("medantaLocationId"));
                c.add("name", e.getAsJsonObject().get("name"));
                answer.add(c);
            }
            return ok(answer);
        });

        // The vaccination doctor and consultation at a centre.
        server.route("GET", "rest/api/consult/vaccine", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            JsonObject centre = store.find("vaccineCentres", "medantaLocationId", request.query.get("locationId"));
            if (centre == null) {
                return error(400, "Vaccination is not offered at this location.");
            }
            JsonObject c = centre.getAsJsonObject("consultation");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("consultation", consultation(store, c.get("doctorId").getAsInt(), c.get("consultationTypeId").getAsInt(), c.get("clinicCode").getAsString()));
            answer.put("doctor", doctorDto(store, c.get("doctorId").getAsInt()));
            return ok(answer);
        });
    }

    private static LocalTime time(JsonObject schedule, String field) {
        return LocalTime.parse(schedule.get(field).getAsString());
    }

    private static String flagOf(JsonObject schedule, String field, String otherwise) {
        return schedule.has(field) ? schedule.get(field).getAsString() : otherwise;
    }

    /** Whether the schedule has the day's weekday and, with daysAhead, the day is open for booking yet. */
    private static boolean worksOn(JsonObject schedule, LocalDate day) {
        if (schedule.has("daysAhead") && !day.isBefore(LocalDate.now(IST).plusDays(schedule.get("daysAhead").getAsInt()))) {
            return false;
        }
        for (JsonElement d : schedule.getAsJsonArray("days")) {
            if (d.getAsInt() == day.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    private static int typeId(Store store, String name) {
        for (JsonElement e : store.list("consultationTypes")) {
            if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        return -1;
    }

    private static String typeName(Store store, int id) {
        JsonObject type = store.find("consultationTypes", "id", String.valueOf(id));
        return type == null ? null : type.get("name").getAsString();
    }

    /** The schedule that has a slot starting at this time, or null. */
    private static JsonObject scheduleAt(Store store, int doctorId, String clinicCode, LocalDate day, LocalTime t) {
        for (JsonElement e : store.list("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("doctorId").getAsInt() == doctorId && s.get("clinicCode").getAsString().equals(clinicCode) && worksOn(s, day)
                    && !t.isBefore(time(s, "start")) && t.isBefore(time(s, "end"))
                    && java.time.Duration.between(time(s, "start"), t).toMinutes() % s.get("slotMinutes").getAsInt() == 0) {
                return s;
            }
        }
        return null;
    }

    /** A slot is free when it is still ahead, not booked and not held. */
    private static boolean free(Store store, int doctorId, LocalDate day, LocalTime t) {
        if (!LocalDateTime.of(day, t).isAfter(LocalDateTime.now(IST))) {
            return false;
        }
        for (JsonElement e : store.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if ("SCHEDULED".equals(str(a, "status")) && String.valueOf(doctorId).equals(str(a, "doctorId"))
                    && APP.format(day).equals(str(a, "scheduledDate")) && String.valueOf(str(a, "scheduledTime")).startsWith(t.toString())) {
                return false;
            }
        }
        for (JsonElement e : store.list("slotHolds")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("doctorId").getAsInt() == doctorId && h.get("date").getAsString().equals(ISO.format(day))
                    && h.get("time").getAsString().equals(t.toString()) && activeHold(store, h.get("blockedRefId").getAsString()) != null) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject hold(Store store, JsonObject account, JsonObject schedule, LocalDate day, LocalTime t, String patientId) {
        JsonObject hold = new JsonObject();
        int id = store.nextId("slotHolds");
        hold.addProperty("id", id);
        hold.addProperty("blockedRefId", "BLK" + (1000 + id));
        hold.addProperty("accountId", account.get("id").getAsInt());
        hold.addProperty("patientId", patientId);
        hold.addProperty("doctorId", schedule.get("doctorId").getAsInt());
        hold.addProperty("clinicCode", schedule.get("clinicCode").getAsString());
        hold.addProperty("facilityId", schedule.get("facilityId").getAsString());
        hold.addProperty("date", ISO.format(day));
        hold.addProperty("time", t.toString());
        hold.addProperty("expiresAt", System.currentTimeMillis() + store.data.get("slotHoldSeconds").getAsLong() * 1000);
        store.list("slotHolds").add(hold);
        return hold;
    }

    /** The hold with this reference while it has not run out, or null. */
    private static JsonObject activeHold(Store store, String ref) {
        JsonObject hold = store.find("slotHolds", "blockedRefId", ref);
        return hold != null && hold.get("expiresAt").getAsLong() > System.currentTimeMillis() ? hold : null;
    }

    private static String blockRef(JsonObject body) {
        return str(body.has("appointmentRequestsPayment") && body.get("appointmentRequestsPayment").isJsonObject()
                ? body.getAsJsonObject("appointmentRequestsPayment") : null, "blockReferenceId");
    }

    private static JsonObject consultation(Store store, int doctorId, int typeId, String clinicCode) {
        JsonObject found = null;
        for (JsonElement e : store.list("consultations")) {
            found = match(e.getAsJsonObject(), doctorId, typeId, clinicCode, found);
        }
        for (JsonElement e : store.list("vaccineCentres")) {
            found = match(e.getAsJsonObject().getAsJsonObject("consultation"), doctorId, typeId, clinicCode, found);
        }
        if (found == null) {
            return null;
        }
        JsonObject c = found.deepCopy();
        c.addProperty("fee", c.get("fee").getAsInt());
        JsonObject type = new JsonObject();
        type.addProperty("id", typeId);
        type.addProperty("name", typeName(store, typeId));
        c.add("consultationType", type);
        return c;
    }

    private static JsonObject match(JsonObject c, int doctorId, int typeId, String clinicCode, JsonObject found) {
        if (found == null && c.get("doctorId").getAsInt() == doctorId && c.get("consultationTypeId").getAsInt() == typeId
                && (clinicCode == null || clinicCode.equals(c.get("clinicCode").getAsString()))) {
            return c;
        }
        return found;
    }

    private static String consultationFee(Store store, String doctorId, String mode, String clinicCode) {
        if (doctorId == null || mode == null) {
            return null;
        }
        JsonObject c = consultation(store, Integer.parseInt(doctorId), typeId(store, mode), clinicCode);
        if (c == null) {
            c = consultation(store, Integer.parseInt(doctorId), typeId(store, mode), null);
        }
        return c == null ? null : c.get("fee").getAsString();
    }

    /** A paid, scheduled visit of the same patient to the same doctor in the 7 days before. */
    private static boolean isFollowUp(Store store, String patientId, String doctorId, String visitDate) {
        if (patientId == null || doctorId == null || visitDate == null) {
            return false;
        }
        LocalDate visit = LocalDate.parse(visitDate.substring(0, 10), ISO);
        for (JsonElement e : store.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            String date = str(a, "scheduledDate");
            if (date != null && "SCHEDULED".equals(str(a, "status")) && "PAID".equals(str(a, "paymentStatus"))
                    && patientId.equals(str(a, "patientId")) && doctorId.equals(str(a, "doctorId"))) {
                LocalDate earlier = LocalDate.parse(date, APP);
                if (!earlier.isAfter(visit) && earlier.plusDays(7).isAfter(visit)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The fee after a valid coupon, or null for an unknown or expired one. */
    private static Integer applyCoupon(Store store, String code, int fee) {
        JsonObject coupon = code == null ? null : store.find("coupons", "code", code.trim().toUpperCase());
        if (coupon == null || LocalDate.parse(coupon.get("validUntil").getAsString()).isBefore(LocalDate.now(IST))) {
            return null;
        }
        if (coupon.has("percentOff")) {
            return fee - fee * coupon.get("percentOff").getAsInt() / 100;
        }
        return Math.max(0, fee - coupon.get("amountOff").getAsInt());
    }

    static JsonObject doctorDto(Store store, int doctorId) {
        JsonObject doctor = store.find("doctors", "id", String.valueOf(doctorId)).deepCopy();
        JsonObject image = new JsonObject();
        image.add("url", null);
        doctor.add("image", image);
        doctor.add("doctorImage", image);
        return doctor;
    }

    /** A booked appointment (see CommonEndpoints for the record) from a booking or payment request. */
    private static JsonObject newAppointment(Store store, JsonObject account, JsonObject body) {
        JsonObject a = new JsonObject();
        a.addProperty("id", store.nextId("appointments"));
        a.add("bookedById", account.get("id"));
        a.add("patientId", account.get("id"));
        for (String field : new String[]{"bookedForFamilyMember", "bookedForMedantaUser"}) {
            if (body.has(field) && body.get(field).isJsonObject()) {
                a.addProperty("patientId", body.getAsJsonObject(field).get("id").getAsInt());
            }
        }
        if (body.has("doctor") && body.get("doctor").isJsonObject()) {
            a.addProperty("doctorId", body.getAsJsonObject("doctor").get("id").getAsInt());
        }
        if (body.has("consultationType") && body.get("consultationType").isJsonObject()) {
            a.addProperty("consultationTypeId", body.getAsJsonObject("consultationType").get("id").getAsInt());
        }
        a.addProperty("clinicCode", str(body, "clinicCode"));
        a.addProperty("facilityId", str(body, "facilityId"));
        a.addProperty("createdDateTime", CommonEndpoints.now());
        for (String field : new String[]{"preferredDate", "preferredTimeSlot", "patientQuery", "remarks"}) {
            a.addProperty(field, str(body, field));
        }
        String fee = str(body, "appointmentfees");
        a.addProperty("fee", fee == null ? 0 : Integer.parseInt(fee));
        a.addProperty("paymentStatus", fee == null || fee.equals("0") ? "NOT_REQUIRED" : "UNPAID");
        JsonObject payment = body.has("appointmentRequestsPayment") && body.get("appointmentRequestsPayment").isJsonObject()
                ? body.getAsJsonObject("appointmentRequestsPayment") : null;
        a.addProperty("refundApplicable", str(payment, "refundApplicable"));
        a.add("uploadIds", new JsonArray());
        a.add("awaitingDetails", new JsonArray());
        String ref = blockRef(body);
        if (ref != null) {
            a.addProperty("blockReferenceId", ref);
        }
        store.list("appointments").add(a);
        return a;
    }

    private static void setSchedule(JsonObject appointment, LocalDate day, LocalTime t) {
        appointment.addProperty("scheduledDate", APP.format(day));
        appointment.addProperty("scheduledTime", t + ":00");
    }
}
