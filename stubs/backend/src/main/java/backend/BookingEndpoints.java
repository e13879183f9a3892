/*
 * Backend stand-in (see BackendServer): booking, first half: e-mail check, sign-up, OTP, patient choice, consult type.
 * Seed: backend/booking.json (drop-down values, booking rules). Slots: SlotPaymentEndpoints; city lookup: CommonEndpoints.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.message;
import static backend.CommonEndpoints.str;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class BookingEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private BookingEndpoints() {
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    /** A mobile number: 10 digits for India (+91), 6 to 14 digits elsewhere. */
    static boolean validPhone(String number, String isdCode) {
        return number != null && number.matches("+91".equals(isdCode) || isdCode == null ? "[6-9]\\d{9}" : "\\d{6,14}");
    }

    /** A date as the app and the seed write it (dd/MM/yyyy, yyyy-MM-dd or yyyy/MM/dd), or null. */
    static LocalDate date(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[]{"d/M/yyyy", "yyyy-MM-dd", "yyyy/MM/dd"}) {
            try {
                return LocalDate.parse(text.trim().split(" ")[0], DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** "male" / "MALE" as the seed writes it: "Male". */
    private static String gender(String g) {
        return blank(g) ? null : g.substring(0, 1).toUpperCase(Locale.ROOT) + g.substring(1).toLowerCase(Locale.ROOT);
    }

    /** A new OTP for a sign-up: it is the account's temporary password, sent (here: logged) to the user. */
    private static void sendOtp(BackendServer server, JsonObject account) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        account.addProperty("password", otp);
        account.addProperty("otp", otp);
        server.log("OTP for " + str(account, "email") + " (" + str(account, "isdCode") + str(account, "contactNumber") + "): " + otp);
    }

    /** Checks the fields a new person needs; the message of the first fault, or null. */
    private static String personFault(JsonObject p) {
        if (blank(str(p, "firstName")) || blank(str(p, "lastName"))) {
            return "First and last name are required.";
        }
        if (!validPhone(str(p, "contactNumber"), str(p, "isdCode"))) {
            return "Please enter a valid mobile number.";
        }
        String birth = str(p, "birthDate");
        if (birth != null && (date(birth) == null || date(birth).isAfter(LocalDate.now()))) {
            return "Please enter a valid date of birth.";
        }
        return null;
    }

    /** A new account record from a sign-up or a registration body. */
    private static JsonObject newPerson(Store store, JsonObject body) {
        JsonObject person = new JsonObject();
        int id = store.nextId("accounts");
        person.addProperty("id", id);
        person.addProperty("medantaId", blank(str(body, "medantaId")) ? String.format("MM%07d", 10000 + id) : str(body, "medantaId"));
        for (String field : new String[]{"firstName", "lastName", "email", "isdCode", "contactNumber", "birthDate", "city", "state", "streetAddress", "postalCode"}) {
            person.addProperty(field, str(body, field));
        }
        person.addProperty("gender", gender(str(body, "gender")));
        JsonObject location = body.has("location") && body.get("location").isJsonObject() ? body.getAsJsonObject("location") : null;
        if (location != null) {
            person.addProperty("city", str(location, "city"));
            person.addProperty("state", str(location, "state"));
        }
        person.addProperty("country", location != null ? str(location, "country") : str(body, "natioanlity"));
        person.add("roles", new JsonArray());
        person.get("roles").getAsJsonArray().add("PATIENT");
        person.addProperty("termsAccepted", false);
        person.addProperty("medicationAllowed", false);
        store.list("accounts").add(person);
        return person;
    }

    private static JsonObject consultationType(Store store, String idOrName) {
        for (JsonElement e : store.list("consultationTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (type.get("id").getAsString().equals(idOrName) || type.get("name").getAsString().equalsIgnoreCase(idOrName)) {
                return type;
            }
        }
        return null;
    }

    /** Whether an appointment or a held slot takes the doctor's slot starting at that date and time. */
    private static boolean taken(Store store, String doctorId, LocalDate day, String time) {
        for (String list : new String[]{"appointments", "heldSlots"}) {
            for (JsonElement e : store.list(list)) {
                JsonObject a = e.getAsJsonObject();
                String at = str(a, "appointmentTime");
                if (doctorId.equals(str(a, "doctorId")) && day.equals(date(str(a, "appointmentDate")))
                        && at != null && at.startsWith(time) && !"CANCELLED".equalsIgnoreCase(str(a, "status"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The free slots of one schedule on one day, in the app's "{{09:00-09:15,Y,Y},...}" form, or null. */
    private static String freeSlots(Store store, JsonObject schedule, LocalDate day) {
        boolean works = false;
        for (JsonElement d : schedule.getAsJsonArray("days")) {
            works |= d.getAsInt() == day.getDayOfWeek().getValue();
        }
        if (!works) {
            return null;
        }
        List<String> slots = new ArrayList<>();
        LocalTime end = LocalTime.parse(str(schedule, "end"));
        int minutes = schedule.get("slotMinutes").getAsInt();
        for (LocalTime t = LocalTime.parse(str(schedule, "start")); !t.plusMinutes(minutes).isAfter(end); t = t.plusMinutes(minutes)) {
            if (LocalDateTime.of(day, t).isAfter(LocalDateTime.now())
                    && !taken(store, str(schedule, "doctorId"), day, t.toString())) {
                slots.add("{" + t + "-" + t.plusMinutes(minutes) + "," + str(schedule, "prePayment") + "," + str(schedule, "refundable") + "}");
            }
        }
        return slots.isEmpty() ? null : "{" + String.join(",", slots) + "}";
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("booking");

        // Whether an account signs in with this e-mail: 200 if so, 404 if not (the app then offers sign-up).
        server.route("GET", "rest/api/checkemail", request -> {
            String email = request.query.get("email");
            if (!validEmail(email)) {
                return error(400, "Please enter a valid e-mail address.");
            }
            return store.find("accounts", "userName", email) == null
                    ? error(404, "No account uses this e-mail.") : ok(message("Account found"));
        });

        // Sign-up of an unknown e-mail: a new account whose OTP is its temporary password.
        server.route("POST", "rest/api/signup", request -> {
            JsonObject body = request.json(JsonObject.class);
            String email = str(body, "email");
            if (!validEmail(email)) {
                return error(400, "Please enter a valid e-mail address.");
            }
            if (store.find("accounts", "userName", email) != null) {
                return error(400, "An account with this e-mail already exists.");
            }
            String fault = personFault(body);
            if (fault != null) {
                return error(400, fault);
            }
            if (!blank(str(body, "medantaId")) && store.find("accounts", "medantaId", str(body, "medantaId")) != null) {
                return error(400, "This patient ID is already registered.");
            }
            JsonObject account = newPerson(store, body);
            account.addProperty("userName", email);
            account.addProperty("verified", false);
            if (!"true".equals(request.query.get("createMphrx"))) {
                account.remove("medantaId");
            }
            sendOtp(server, account);
            JsonObject answer = AccountEndpoints.profile(account);
            answer.remove("otp");
            return ok(answer);
        });

        // The OTP of a sign-up (an activation OTP is checked by PasswordEndpoints): a match verifies the account.
        server.route("POST", "rest/api/verifyotp", request -> {
            JsonObject body = request.json(JsonObject.class);
            JsonObject account = store.find("accounts", "userName", str(body, "email"));
            if (account == null || str(account, "otp") == null || !str(account, "otp").equals(str(body, "otp"))) {
                return error(400, "Incorrect OTP.");
            }
            account.addProperty("verified", true);
            account.remove("otp");
            return ok(message("Verified"));
        });

        server.route("GET", "rest/api/resendotp", request -> {
            JsonObject account = store.find("accounts", "userName", request.query.get("email"));
            if (account == null || str(account, "otp") == null) {
                return error(404, "No sign-up waits for this e-mail.");
            }
            sendOtp(server, account);
            return ok(message("A new OTP has been sent."));
        });

        // An abandoned sign-up: the account is deleted while it is not yet verified.
        server.route("DELETE", "rest/api/user/delete", request -> {
            JsonObject account = store.find("accounts", "userName", request.query.get("email"));
            if (account == null || !account.has("verified") || account.get("verified").getAsBoolean()) {
                return error(400, "Only an unverified sign-up can be deleted.");
            }
            store.list("accounts").remove(account);
            return ok(message("Sign-up deleted."));
        });

        // A new patient (a new family member, or the patient of a sign-up for someone else). With a
        // session, the patient is linked to the signed-in account as a family member (key "user").
        server.route("POST", "rest/api/medantauser", request -> {
            JsonObject body = request.json(JsonObject.class);
            String fault = personFault(body);
            if (fault == null && blank(str(body, "birthDate"))) {
                fault = "Please enter a valid date of birth.";
            }
            if (fault == null && !blank(str(body, "email")) && !validEmail(str(body, "email"))) {
                fault = "Please enter a valid e-mail address.";
            }
            if (fault != null) {
                return error(400, fault);
            }
            JsonObject account = server.account(request);
            JsonObject patient = newPerson(store, body);
            patient.addProperty("password", java.util.UUID.randomUUID().toString());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", str(patient, "id"));
            answer.put("key", "patient");
            if (account != null) {
                JsonObject link = new JsonObject();
                link.addProperty("id", store.nextId("familyLinks"));
                link.add("patientId", account.get("id"));
                link.add("familyMemberId", patient.get("id"));
                link.addProperty("relation", "Other");
                link.addProperty("enabled", true);
                link.addProperty("requestDate", LocalDate.now().toString());
                store.list("familyLinks").add(link);
                answer.put("key", "user");
            }
            return ok(answer);
        });

        // Birth date, gender and city of the signed-in user.
        server.route("PUT", "rest/api/user/update/genderanddob/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            if (!request.param(0).equals(str(account, "id"))) {
                return error(403, "You can update only your own details.");
            }
            LocalDate birth = date(request.query.get("dob"));
            String gender = gender(request.query.get("gender"));
            if (birth == null || birth.isAfter(LocalDate.now()) || !("Male".equals(gender) || "Female".equals(gender))) {
                return error(400, "Please give a valid date of birth and gender.");
            }
            account.addProperty("birthDate", birth.format(DAY_MONTH_YEAR));
            account.addProperty("gender", gender);
            for (String field : new String[]{"city", "state", "country"}) {
                if (!blank(request.query.get(field))) {
                    account.addProperty(field, request.query.get(field));
                }
            }
            return ok(AccountEndpoints.profile(account));
        });

        // The doctor's consultations, one per consultation type in descending type id (the app
        // reverses the list and takes position = type id - 1); a type the doctor doesn't offer is inactive.
        server.route("GET", "rest/api/consultations/{}", request -> {
            if (store.find("doctors", "id", request.param(0)) == null) {
                return error(404, "No such doctor.");
            }
            List<JsonObject> answer = new ArrayList<>();
            JsonArray types = store.list("consultationTypes");
            for (int i = types.size() - 1; i >= 0; i--) {
                JsonObject type = types.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", 0);
                row.addProperty("doctorId", Integer.parseInt(request.param(0)));
                row.addProperty("active", false);
                for (JsonElement e : store.list("consultations")) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(c, "doctorId").equals(request.param(0)) && c.get("consultationTypeId").equals(type.get("id"))) {
                        row = c.deepCopy();
                        row.remove("consultationTypeId");
                    }
                }
                row.add("consultationType", type);
                answer.add(row);
            }
            return ok(answer);
        });

        // Whether the signed-in user may book this consultation type for this patient (the
        // booking rules of booking.json, by the patient's age).
        server.route("GET", "rest/api/appointment/booking/access", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            JsonObject patient = store.find("accounts", "id", request.query.get("familyMember"));
            JsonObject type = consultationType(store, request.query.get("consultationType"));
            if (patient == null || type == null) {
                return error(404, "No such patient or consultation type.");
            }
            LocalDate birth = date(str(patient, "birthDate"));
            for (JsonElement e : store.list("bookingRules")) {
                JsonObject rule = e.getAsJsonObject();
                if (str(rule, "consultationType").equals(str(type, "name")) && birth != null
                        && Period.between(birth, LocalDate.now()).getYears() < rule.get("minAge").getAsInt()) {
                    return error(403, str(rule, "message"));
                }
            }
            return ok(message("Booking allowed."));
        });

    }
}
