/*
 * Backend stand-in (see BackendServer): medication orders. Orders, their delivery
 * addresses and uploaded prescriptions (the file's bytes, base64) live in the store, seeded from
 * backend/medication.json. Only accounts with medicationAllowed may use them. Answers use the
 * snake_case names of the app's medication models.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;
import static backend.CommonEndpoints.text;

final class MedicationEndpoints {

    private static final String ORDER_PREFIX = "MED-";
    private static final List<String> FILE_TYPES = Arrays.asList("image/png", "image/jpeg", "application/pdf");

    private MedicationEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("medication");

        // The signed-in user's orders, newest first, one page of them.
        server.route("GET", "rest/api/medication/order", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            if (!allowed(account)) {
                return error(403, "Medication orders are not enabled for this profile");
            }
            List<JsonObject> orders = new ArrayList<>();
            for (JsonElement e : store.list("medicationOrders")) {
                if (owned(e.getAsJsonObject(), account)) {
                    orders.add(e.getAsJsonObject());
                }
            }
            orders.sort((a, b) -> b.get("orderedAt").getAsString().compareTo(a.get("orderedAt").getAsString()));
            int size = Integer.parseInt(request.query.getOrDefault("size", "20"));
            int from = Math.min(orders.size(), Integer.parseInt(request.query.getOrDefault("page", "0")) * size);
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject order : orders.subList(from, Math.min(orders.size(), from + size))) {
                groups.add(groupOrder(store, order));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("total", orders.size());
            answer.put("group_orders", groups);
            return ok(answer);
        });

        // One order's status, amount and prescription links.
        server.route("GET", "rest/api/medication/order/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject order = orderById(store, request.param(0));
            if (order == null || !owned(order, account)) {
                return error(404, "No such order");
            }
            JsonArray prescriptions = new JsonArray();
            for (JsonElement id : order.getAsJsonArray("prescriptionIds")) {
                JsonObject prescription = new JsonObject();
                prescription.addProperty("url", fileUrl(server, id.getAsString()));
                prescriptions.add(prescription);
            }
            JsonObject payment = new JsonObject();
            payment.add("total_payable_amount", order.get("totalPayableAmount"));
            JsonObject answer = new JsonObject();
            answer.add("status", order.get("status"));
            answer.add("payment_detail", payment);
            answer.add("prescriptions", prescriptions);
            return ok(answer);
        });

        // The bytes of one of the user's prescriptions, as uploaded.
        server.route("GET", "rest/api/medication/prescription/{}/file", request -> {
            JsonObject account = server.account(request);
            JsonObject prescription = store.find("medicationPrescriptions", "id", request.param(0));
            if (account == null) {
                return unauthorized();
            }
            if (prescription == null || !owned(prescription, account)) {
                return error(404, "No such prescription");
            }
            BackendServer.Response file = ok(Base64.getDecoder().decode(prescription.get("data").getAsString()));
            file.contentType = prescription.get("contentType").getAsString();
            return file;
        });

        // Cities served, matched by the start of the city's name.
        server.route("GET", "rest/api/medication/citystate", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            String term = request.query.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
            List<Map<String, String>> cities = new ArrayList<>();
            for (JsonElement e : store.list("medicationCities")) {
                JsonObject city = e.getAsJsonObject();
                if (city.get("city").getAsString().toLowerCase(Locale.ROOT).startsWith(term)) {
                    Map<String, String> entry = new LinkedHashMap<>();
                    entry.put("city_state", cityState(city));
                    cities.add(entry);
                }
            }
            return ok(cities);
        });

        // A prescription file (multipart field "file"): an image or a PDF, kept with its bytes.
        server.route("POST", "rest/api/medication/prescription", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            if (!allowed(account)) {
                return error(403, "Medication orders are not enabled for this profile");
            }
            JsonObject part = filePart(request);
            if (part == null || part.get("size").getAsInt() == 0) {
                return error(400, "No prescription file received");
            }
            if (!FILE_TYPES.contains(part.get("contentType").getAsString())) {
                return error(400, "A prescription must be an image or a PDF");
            }
            JsonObject prescription = part.deepCopy();
            prescription.remove("size");
            prescription.addProperty("id", store.nextId("medicationPrescriptions"));
            prescription.addProperty("accountId", account.get("id").getAsInt());
            store.list("medicationPrescriptions").add(prescription);
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("prescription_id", prescription.get("id").getAsString());
            answer.put("prescription_url", fileUrl(server, prescription.get("id").getAsString()));
            return ok(answer);
        });

        // A new order for uploaded prescriptions, to a saved address (addressId) or a new one.
        server.route("POST", "rest/api/medication/order/create", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            if (!allowed(account)) {
                return error(403, "Medication orders are not enabled for this profile");
            }
            JsonObject body = request.json(JsonObject.class);
            for (String field : new String[]{"addressName", "contactNumber", "addressStreet1", "city", "state",
                    "country", "pinCode", "addressType", "orderChoice"}) {
                if (text(body, field).isEmpty()) {
                    return error(400, "Missing " + field);
                }
            }
            if (!text(body, "pinCode").matches("\\d{6}")) {
                return error(400, "The pin code must be 6 digits");
            }
            if (!Arrays.asList("1", "2", "3").contains(text(body, "orderChoice"))
                    || text(body, "orderChoice").equals("3") && text(body, "comments").isEmpty()) {
                return error(400, "Say how the order should be made up");
            }
            JsonArray prescriptionIds = new JsonArray();
            JsonArray sent = body.has("prescriptionDTOList") ? body.getAsJsonArray("prescriptionDTOList") : new JsonArray();
            for (JsonElement e : sent) {
                JsonObject prescription = store.find("medicationPrescriptions", "id", text(e.getAsJsonObject(), "prescriptionId"));
                if (prescription == null || !owned(prescription, account)) {
                    return error(400, "Unknown prescription " + text(e.getAsJsonObject(), "prescriptionId"));
                }
                prescriptionIds.add(prescription.get("id"));
            }
            if (prescriptionIds.size() == 0) {
                return error(400, "An order needs at least one prescription");
            }
            JsonObject address = store.find("medicationAddresses", "id", text(body, "addressId"));
            if (address == null || !owned(address, account)) {
                address = new JsonObject();
                address.addProperty("id", store.nextId("medicationAddresses"));
                address.add("accountId", account.get("id"));
                address.addProperty("name", text(body, "addressName"));
                address.addProperty("contact_number", text(body, "contactNumber"));
                address.addProperty("street1", text(body, "addressStreet1"));
                address.addProperty("street2", text(body, "addressStreet2"));
                address.addProperty("city", text(body, "city"));
                address.addProperty("state", text(body, "state"));
                address.addProperty("pincode", text(body, "pinCode"));
                address.addProperty("country", text(body, "country"));
                address.addProperty("address_type", text(body, "addressType"));
                store.list("medicationAddresses").add(address);
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", store.nextId("medicationOrders"));
            order.add("accountId", account.get("id"));
            order.addProperty("orderedAt", LocalDate.now().toString());
            order.add("addressId", address.get("id"));
            order.addProperty("status", "Order placed");
            order.addProperty("orderChoice", text(body, "orderChoice"));
            order.addProperty("comments", text(body, "comments"));
            order.add("prescriptionIds", prescriptionIds);
            order.addProperty("totalPayableAmount", 0.0);
            store.list("medicationOrders").add(order);
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("group_id", ORDER_PREFIX + order.get("id").getAsString());
            return ok(answer);
        });
    }

    private static boolean allowed(JsonObject account) {
        return account.has("medicationAllowed") && account.get("medicationAllowed").getAsBoolean();
    }

    private static boolean owned(JsonObject item, JsonObject account) {
        return item.get("accountId").getAsString().equals(account.get("id").getAsString());
    }

    private static String cityState(JsonObject city) {
        return city.get("city").getAsString() + ", " + city.get("state").getAsString();
    }

    private static String fileUrl(BackendServer server, String prescriptionId) {
        return server.baseUrl() + "rest/api/medication/prescription/" + prescriptionId + "/file";
    }

    private static JsonObject orderById(Store store, String groupId) {
        return groupId.startsWith(ORDER_PREFIX) ? store.find("medicationOrders", "id", groupId.substring(ORDER_PREFIX.length())) : null;
    }

    /** An order as the app's GroupOrder reads it. */
    private static JsonObject groupOrder(Store store, JsonObject order) {
        JsonObject address = store.find("medicationAddresses", "id", order.get("addressId").getAsString()).deepCopy();
        address.remove("accountId");
        JsonObject status = new JsonObject();
        status.add("status", order.get("status"));
        JsonArray orders = new JsonArray();
        orders.add(status);
        JsonObject group = new JsonObject();
        group.addProperty("group_id", ORDER_PREFIX + order.get("id").getAsString());
        group.addProperty("formatted_order_date", LocalDate.parse(order.get("orderedAt").getAsString())
                .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
        group.add("address", address);
        group.add("orders", orders);
        return group;
    }

    /** The "file" part of a multipart body: its name, type, size and bytes (base64), or null. */
    private static JsonObject filePart(BackendServer.Request request) {
        String type = request.header("content-type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.contains("name=\"file\"")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher partType = java.util.regex.Pattern.compile("(?i)content-type: *([^\r\n;]+)").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            JsonObject file = new JsonObject();
            file.addProperty("fileName", name.find() ? name.group(1) : "prescription");
            file.addProperty("contentType", partType.find() ? partType.group(1).trim() : "application/octet-stream");
            file.addProperty("size", bytes.length);
            file.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            return file;
        }
        return null;
    }
}
