/*
 * Backend stand-in (see BackendServer): passwords, OTPs, patient ID activation and retrieval, contact-number change.
 *
 * OTPs are random, kept in the store list "otps" (one live OTP per account and purpose, used once,
 * valid for ten minutes) and written to the log as a real server would send them. Hospital
 * records that can be activated are in backend/password.json ("patientRecords"); activating one
 * makes an account whose first password is the activation OTP and that must set its own password
 * at first login ("firstLogin").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.error;
import static backend.BackendServer.message;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;
import static backend.CommonEndpoints.text;

final class PasswordEndpoints {

    static final long OTP_LIFETIME_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordEndpoints() {
    }

    /** Makes a new OTP for an account and purpose, replacing the earlier one, and "sends" it. */
    static String issueOtp(BackendServer server, JsonObject account, String purpose) {
        Store store = server.store;
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        JsonObject old = findOtp(store, account, purpose);
        if (old != null) {
            store.list("otps").remove(old);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("accountId", account.get("id").getAsInt());
        entry.addProperty("purpose", purpose);
        entry.addProperty("otp", otp);
        entry.addProperty("used", false);
        entry.addProperty("expiresAt", System.currentTimeMillis() + OTP_LIFETIME_MS);
        store.list("otps").add(entry);
        server.log("OTP " + otp + " (" + purpose + ") for " + text(account, "userName") + ", sent to "
                + text(account, "isdCode") + " " + text(account, "contactNumber") + " and " + text(account, "email"));
        return otp;
    }

    private static JsonObject findOtp(Store store, JsonObject account, String purpose) {
        for (JsonElement e : store.list("otps")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("accountId").getAsInt() == account.get("id").getAsInt()
                    && (purpose == null || o.get("purpose").getAsString().equals(purpose))) {
                return o;
            }
        }
        return null;
    }

    /** Null when the OTP is the live one for the account and purpose, else why it is refused. */
    private static String refusal(Store store, JsonObject account, String purpose, String otp) {
        JsonObject entry = account == null ? null : findOtp(store, account, purpose);
        if (entry == null || !entry.get("otp").getAsString().equals(otp)) {
            return "Invalid OTP";
        }
        if (entry.get("used").getAsBoolean()) {
            return "This OTP has already been used";
        }
        if (entry.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
            return "This OTP has expired, please request a new one";
        }
        return null;
    }

    private static void useOtp(Store store, JsonObject account, String purpose) {
        findOtp(store, account, purpose).addProperty("used", true);
    }

    /** The account a reset is for: by its name, or with no name (asked by phone) the one whose reset OTP this is. */
    private static JsonObject resetAccount(Store store, String name, String otp) {
        if (!name.isEmpty()) {
            return AccountEndpoints.byLoginName(store, name);
        }
        for (JsonElement e : store.list("otps")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("purpose").getAsString().equals("reset") && o.get("otp").getAsString().equals(otp)) {
                return store.find("accounts", "id", o.get("accountId").getAsString());
            }
        }
        return null;
    }

    /** A hospital record by patient ID: an account's, or one not yet activated. */
    private static JsonObject recordByMedantaId(Store store, String medantaId) {
        JsonObject account = store.find("accounts", "medantaId", medantaId);
        return account != null ? account : store.find("patientRecords", "medantaId", medantaId);
    }

    /** A stored birth date (dd/MM/yyyy, as the app shows it) against an asked one (yyyy-MM-dd). */
    private static boolean sameDate(String stored, String asked) {
        try {
            return LocalDate.parse(stored, DateTimeFormatter.ofPattern("d/M/y"))
                    .equals(LocalDate.parse(asked.trim(), DateTimeFormatter.ofPattern("y-M-d")));
        } catch (Exception e) {
            return false;
        }
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("password");

        // Forgot password, step 1: an OTP to the user found by user name / patient ID, or by phone.
        server.route("POST", "rest/api/password/forgot", request -> {
            JsonObject body = request.json(JsonObject.class);
            String name = text(body, "email");
            String phone = text(body, "phone");
            JsonObject account = name.isEmpty() ? store.find("accounts", "contactNumber", phone)
                    : AccountEndpoints.byLoginName(store, name);
            if (account == null) {
                return error(400, "No User Found");
            }
            if (!phone.isEmpty() && !(phone.equals(text(account, "contactNumber"))
                    && text(body, "isdCode").equals(text(account, "isdCode")))) {
                return error(400, "The contact number does not match our records");
            }
            issueOtp(server, account, "reset");
            return ok(message("OTP sent"));
        });

        // Forgot password, step 2: the OTP is checked, and kept for the reset that follows.
        server.route("POST", "rest/api/password/forgot/verifyotp", request -> {
            JsonObject body = request.json(JsonObject.class);
            String refused = refusal(store, resetAccount(store, text(body, "email"), text(body, "otp")), "reset", text(body, "otp"));
            return refused == null ? ok(message("OTP verified")) : error(400, refused);
        });

        // Reset with the OTP (by user name, by patient ID, or asked by phone by the OTP alone); the OTP is used up.
        server.route("POST", "rest/api/password/change", request -> {
            JsonObject body = request.json(JsonObject.class);
            String user = text(body, "userId").isEmpty() ? text(body, "medantaId") : text(body, "userId");
            JsonObject account = resetAccount(store, user, text(body, "otp"));
            String refused = refusal(store, account, "reset", text(body, "otp"));
            if (refused != null) {
                return error(400, refused);
            }
            if (text(body, "newPassword").isEmpty()) {
                return error(400, "Please enter a new password");
            }
            useOtp(store, account, "reset");
            account.addProperty("password", text(body, "newPassword"));
            return ok(message("Your password has been reset"));
        });

        // Signed-in password change; it also ends an activated account's first login.
        server.route("PUT", "rest/api/password/update", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            if (!text(body, "currentPassword").equals(text(account, "password"))) {
                return error(400, "Current password is incorrect");
            }
            if (text(body, "newPassword").isEmpty()) {
                return error(400, "Please enter a new password");
            }
            account.addProperty("password", text(body, "newPassword"));
            account.addProperty("firstLogin", false);
            return ok(message("Password updated successfully"));
        });

        // Activation of a hospital record: makes its account, whose first password is the OTP sent.
        server.route("PUT", "rest/api/medanta/activate", request -> {
            String medantaId = request.query.getOrDefault("medanta", "").trim();
            String email = request.query.getOrDefault("email", "").trim();
            JsonObject record = store.find("patientRecords", "medantaId", medantaId);
            if (record == null) {
                return error(400, "Medanta ID is not valid");
            }
            if (!text(record, "contactNumber").equals(request.query.getOrDefault("contact", "").trim())
                    || !text(record, "isdCode").equals(request.query.get("isdcode"))) {
                return error(400, "No user found");
            }
            JsonObject account = store.find("accounts", "medantaId", medantaId);
            if (account != null && !(account.has("firstLogin") && account.get("firstLogin").getAsBoolean())) {
                return error(400, "This patient ID is already activated, please sign in");
            }
            JsonObject holder = AccountEndpoints.byLoginName(store, email);
            if (email.isEmpty() || (holder != null && holder != account)) {
                return error(400, "The email address is already in use");
            }
            if (account == null) {
                account = record.deepCopy();
                account.addProperty("id", store.nextId("accounts"));
                JsonArray roles = new JsonArray();
                roles.add("ROLE_PATIENT");
                account.add("roles", roles);
                account.addProperty("termsAccepted", false);
                account.addProperty("firstLogin", true);
                account.addProperty("medicationAllowed", false);
                store.list("accounts").add(account);
            }
            account.addProperty("userName", email);
            account.addProperty("email", email);
            account.addProperty("password", issueOtp(server, account, "activate"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("email", email);
            answer.put("contact", text(account, "contactNumber"));
            return ok(answer);
        });

        // Activation OTP check; the OTP stays the password until the first-login change.
        server.route("POST", "rest/api/verifyotp", request -> {
            JsonObject body = request.json(JsonObject.class);
            JsonObject account = AccountEndpoints.byLoginName(store, text(body, "email"));
            if (account != null && account.has("otp")) {
                return null; // a sign-up waiting for its OTP (BookingEndpoints)
            }
            String refused = refusal(store, account, "activate", text(body, "otp"));
            if (refused != null) {
                return error(400, refused);
            }
            useOtp(store, account, "activate");
            return ok(message("OTP verified"));
        });

        // A new OTP in place of the user's last one (for an activation also the new first password).
        server.route("GET", "rest/api/resendotp", request -> {
            JsonObject account = AccountEndpoints.byLoginName(store, request.query.getOrDefault("email", "").trim());
            if (account != null && account.has("otp")) {
                return null; // a sign-up waiting for its OTP (BookingEndpoints)
            }
            JsonObject last = account == null ? null : findOtp(store, account, null);
            if (last == null) {
                return error(400, "No OTP was requested for this user");
            }
            String purpose = last.get("purpose").getAsString();
            String otp = issueOtp(server, account, purpose);
            if (purpose.equals("activate")) {
                account.addProperty("password", otp);
            }
            return ok(message("OTP sent again"));
        });

        // Forgotten patient ID: found by full name and birth date, or by name and phone, and sent.
        server.route("GET", "rest/api/medanta/retrieve", request -> {
            String name = request.query.getOrDefault("name", "").trim();
            String birthDate = request.query.get("birthDate");
            List<JsonElement> records = new ArrayList<>();
            store.list("accounts").forEach(records::add);
            store.list("patientRecords").forEach(records::add);
            for (JsonElement e : records) {
                JsonObject r = e.getAsJsonObject();
                boolean matches = (text(r, "firstName") + " " + text(r, "lastName")).equalsIgnoreCase(name.replaceAll("\\s+", " "))
                        && !text(r, "medantaId").isEmpty()
                        && (birthDate != null ? sameDate(text(r, "birthDate"), birthDate)
                        : text(r, "contactNumber").equals(request.query.getOrDefault("contact", "").trim())
                        && text(r, "isdCode").equals(request.query.get("isdcode")));
                if (matches) {
                    if ("true".equals(request.query.get("submit"))) {
                        server.log("Patient ID " + text(r, "medantaId") + " sent to " + text(r, "isdCode") + " "
                                + text(r, "contactNumber") + (text(r, "email").isEmpty() ? "" : " and " + text(r, "email")));
                    }
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("contact", text(r, "contactNumber"));
                    answer.put("email", text(r, "email").isEmpty() ? null : text(r, "email"));
                    return ok(answer);
                }
            }
            return error(404, "No patient ID found for these details");
        });

        // A request to change the contact number of a user (user name or patient ID), with one ID proof.
        server.route("POST", "rest/api/changecontact/request", request -> {
            if (server.account(request) != null) {
                return null; // signed in: a change of one's own contact details (FamilyEndpoints)
            }
            JsonObject body = request.json(JsonObject.class);
            for (String field : new String[]{"firstName", "lastName", "contactNumber", "isdCode", "idProofType", "userName"}) {
                if (text(body, field).isEmpty()) {
                    return error(400, "Please fill all fields");
                }
            }
            JsonObject user = AccountEndpoints.byLoginName(store, text(body, "userName"));
            if (user == null) {
                user = recordByMedantaId(store, text(body, "userName"));
            }
            if (user == null) {
                return error(400, "No User Found");
            }
            JsonObject proof = body.getAsJsonObject("idProofFile");
            if (proof == null || store.find("uploads", "id", text(proof, "id")) == null) {
                return error(400, "Please upload an ID proof");
            }
            JsonObject change = body.deepCopy();
            change.addProperty("id", store.nextId("contactChangeRequests"));
            change.addProperty("medantaId", text(user, "medantaId"));
            change.addProperty("status", "PENDING");
            store.list("contactChangeRequests").add(change);
            server.log("Contact change request " + change.get("id") + " for " + text(user, "medantaId") + " raised");
            return ok(message("Your request has been raised"));
        });
    }
}
