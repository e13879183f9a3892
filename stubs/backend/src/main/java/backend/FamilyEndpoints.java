/*
 * Backend stand-in (see BackendServer): family members: list, add, switch, unlink, contact details, photo.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.error;
import static backend.BackendServer.message;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;
import static backend.CommonEndpoints.text;

final class FamilyEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final java.time.format.DateTimeFormatter DAY_MONTH_YEAR = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private FamilyEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("family");
        for (JsonElement e : store.list("family.addresses")) {
            JsonObject account = store.find("accounts", "id", e.getAsJsonObject().get("accountId").getAsString());
            e.getAsJsonObject().entrySet().stream().filter(f -> !f.getKey().equals("accountId"))
                    .forEach(f -> account.add(f.getKey(), f.getValue()));
        }

        // Links an account to the signed-in user as a family member with a relation.
        server.route("POST", "rest/api/family/member", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject body = request.json(JsonObject.class);
            JsonObject member = body.has("familyMember") && body.get("familyMember").isJsonObject()
                    ? store.find("accounts", "id", text(body.getAsJsonObject("familyMember"), "id")) : null;
            if (member == null || member == account || text(body, "relation").isEmpty()) {
                return error(400, "Please choose a person and a relation");
            }
            if (memberLink(store, account, member.get("id").getAsString()) != null) {
                return error(400, "This person is already in your family members");
            }
            JsonObject link = new JsonObject();
            link.addProperty("id", store.nextId("familyLinks"));
            link.add("patientId", account.get("id"));
            link.add("familyMemberId", member.get("id"));
            link.addProperty("relation", text(body, "relation"));
            link.addProperty("enabled", true);
            link.addProperty("requestDate", LocalDate.now().toString());
            store.list("familyLinks").add(link);
            return ok(link);
        });

        // Makes an upload of the signed-in user their profile photo.
        server.route("PUT", "rest/api/user/image", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject upload = store.find("uploads", "id", request.query.get("image"));
            if (upload == null || !text(upload, "accountId").equals(account.get("id").getAsString())) {
                return error(400, "No such uploaded image");
            }
            JsonObject image = new JsonObject();
            image.addProperty("url", "http://" + request.header("Host") + "/rest/api/user/image/" + account.get("id").getAsString());
            account.add("image", image);
            account.add("imageUploadId", upload.get("id"));
            return ok(message("Image updated"));
        });

        // A user's profile photo, by their account id.
        server.route("GET", "rest/api/user/image/{}", request -> {
            JsonObject account = store.find("accounts", "id", request.param(0));
            JsonObject upload = account == null ? null : store.find("uploads", "id", text(account, "imageUploadId"));
            if (upload == null) {
                return error(404, "No such image");
            }
            BackendServer.Response image = ok(Base64.getDecoder().decode(upload.get("data").getAsString()));
            image.contentType = "image/jpeg";
            return image;
        });

        // Contact details of the user or of a member (switchedId = the member's profile id).
        // Address and e-mail change at once; a new phone number (with an ID proof) waits for an
        // OTP sent to it.
        server.route("POST", "rest/api/changecontact/request", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject person = profileOf(store, account, request.query.get("switchedId"));
            if (person == null) {
                return error(400, "This profile is not one of your family members");
            }
            JsonObject body = request.json(JsonObject.class);
            boolean phone = "true".equals(request.query.get("changedPhone"));
            if ("true".equals(request.query.get("changedEmail")) && !validEmail(text(body, "email"))) {
                return error(400, "Please enter a valid e-mail address");
            }
            if (phone && !text(body, "contactNumber").matches("\\d{10}")) {
                return error(400, "Please enter a valid mobile number");
            }
            JsonObject proof = body.has("idProofFile") && body.get("idProofFile").isJsonObject()
                    ? store.find("uploads", "id", text(body.getAsJsonObject("idProofFile"), "id")) : null;
            if (phone && (proof == null || text(body, "idProofType").isEmpty())) {
                return error(400, "Please upload an ID proof");
            }
            for (String field : new String[]{"email", "streetAddress", "city", "state", "country", "postalCode"}) {
                if (!text(body, field).isEmpty()) {
                    person.addProperty(field, text(body, field));
                }
            }
            JsonObject answer = AccountEndpoints.profile(person);
            if (phone) {
                JsonObject pending = new JsonObject();
                pending.add("profileId", person.get("id"));
                pending.add("requestedBy", account.get("id"));
                pending.addProperty("contactNumber", text(body, "contactNumber"));
                pending.addProperty("idProofType", text(body, "idProofType"));
                pending.add("idProofFile", proof.get("id"));
                store.list("pendingContactChanges").remove(store.find("pendingContactChanges", "profileId", person.get("id").getAsString()));
                store.list("pendingContactChanges").add(pending);
                sendOtp(server, pending);
                answer.add("contactNumber", pending.get("contactNumber"));
            }
            return ok(answer);
        });

        // Approves the pending new number of a profile with the OTP that was sent to it.
        server.route("PUT", "rest/api/changecontact/approveByOTP/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject pending = store.find("pendingContactChanges", "profileId", request.param(0));
            if (pending == null || !pending.get("requestedBy").getAsString().equals(account.get("id").getAsString())) {
                return error(400, "No pending contact change for this profile");
            }
            if (!pending.get("otp").getAsString().equals(request.query.get("otp"))) {
                return error(400, "Invalid OTP");
            }
            store.find("accounts", "id", request.param(0)).add("contactNumber", pending.get("contactNumber"));
            store.list("pendingContactChanges").remove(pending);
            return ok(message("Contact number changed"));
        });

        // Sends a new OTP for the pending number change of the user or of a member (switchedId).
        server.route("GET", "rest/api/pendingChangeContact/resendotp", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject person = profileOf(store, account, request.query.get("switchedId"));
            JsonObject pending = person == null ? null
                    : store.find("pendingContactChanges", "profileId", person.get("id").getAsString());
            if (pending == null) {
                return error(400, "No pending contact change for this profile");
            }
            sendOtp(server, pending);
            return ok(message("OTP sent"));
        });
    }

    /** The signed-in user, or with a switchedId the linked member of that profile id (else null). */
    private static JsonObject profileOf(Store store, JsonObject account, String switchedId) {
        if (switchedId == null || switchedId.equals(account.get("id").getAsString())) {
            return account;
        }
        return memberLink(store, account, switchedId) == null ? null : store.find("accounts", "id", switchedId);
    }

    private static JsonObject memberLink(Store store, JsonObject account, String memberId) {
        for (JsonElement e : store.list("familyLinks")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("patientId").getAsString().equals(account.get("id").getAsString())
                    && link.get("familyMemberId").getAsString().equals(memberId)) {
                return link;
            }
        }
        return null;
    }

    /** A new random OTP for a pending change, sent (written to the log) to the new number. */
    private static void sendOtp(BackendServer server, JsonObject pending) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        pending.addProperty("otp", otp);
        server.log("SMS to " + text(pending, "contactNumber") + ": your OTP to confirm this number is " + otp);
    }

    private static String personFault(JsonObject p) {
        if (text(p, "firstName").isEmpty() || text(p, "lastName").isEmpty()) {
            return "First and last name are required";
        }
        if (!validEmail(text(p, "email"))) {
            return "Please enter a valid e-mail address";
        }
        if (!text(p, "contactNumber").matches("\\d{10}")) {
            return "Please enter a valid mobile number";
        }
        try {
            if (LocalDate.parse(text(p, "birthDate"), DAY_MONTH_YEAR).isAfter(LocalDate.now())) {
                return "Please enter a valid date of birth";
            }
        } catch (java.time.format.DateTimeParseException e) {
            return "Please enter a valid date of birth";
        }
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The name and photo of a person, as the self-links list reads them. */
    private static JsonObject name(JsonObject account) {
        JsonObject name = new JsonObject();
        name.add("firstName", account.get("firstName"));
        name.add("lastName", account.get("lastName"));
        name.addProperty("image", account.has("image") ? text(account.getAsJsonObject("image"), "url") : null);
        return name;
    }
}
