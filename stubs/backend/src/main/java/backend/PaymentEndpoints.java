/*
 * Backend stand-in (see BackendServer): payments and receipts (issue 12). Seed: backend/payments.json
 * (appointments 300..399, their payments, and the receipt files the server holds).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.unauthorized;

final class PaymentEndpoints {

    private static final String DATE = "dd/MM/yyyy";

    private PaymentEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("payments");
        String secret = UUID.randomUUID().toString();

        // The payments of the signed-in user, or of the linked member named by switchedId, filtered.
        server.route("GET", "rest/api/patient/payment", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            Integer patientId = patientOf(store, account, request.query.get("switchedId"));
            if (patientId == null) {
                return error(403, "This profile is not linked to you");
            }
            Map<String, String> q = request.query;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.list("payments")) {
                JsonObject row = row(store, e.getAsJsonObject());
                String type = row.getAsJsonObject("consultationType").get("name").getAsString();
                String day = row.get("billingDate").getAsString().split(" ")[0].replace('/', '-');
                if (row.get("patientId").getAsInt() == patientId
                        && (!q.containsKey("doctor") || q.get("doctor").equals(row.get("doctorId").getAsString()))
                        && (!q.containsKey("appointmentType") || List.of(q.get("appointmentType").split(",")).contains(type))
                        && (!q.containsKey("invoiceDateFrom") || !parse(day, "dd-MM-yyyy").before(parse(q.get("invoiceDateFrom"), "dd-MM-yyyy")))
                        && (!q.containsKey("invoiceDateTo") || !parse(day, "dd-MM-yyyy").after(parse(q.get("invoiceDateTo"), "dd-MM-yyyy")))) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> parse(b.get("billingDate").getAsString(), DATE + " HH:mm")
                    .compareTo(parse(a.get("billingDate").getAsString(), DATE + " HH:mm")));
            int size = Integer.parseInt(q.getOrDefault("size", "20"));
            int page = Integer.parseInt(q.getOrDefault("page", "0"));
            List<JsonObject> content = rows.subList(Math.min(rows.size(), page * size), Math.min(rows.size(), (page + 1) * size));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("content", content);
            answer.put("totalElements", rows.size());
            answer.put("first", page == 0);
            answer.put("last", (page + 1) * size >= rows.size());
            return ok(answer);
        });

        // Before a payment: "Proceed For Payment" while the bill is due, "Already Paid" once paid.
        server.route("GET", "rest/api/payment/previous", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            Integer patientId = patientOf(store, account, request.query.get("switchedId"));
            JsonObject payment = store.find("payments", "appointmentId", request.query.get("appointmentid"));
            if (patientId == null || payment == null || row(store, payment).get("patientId").getAsInt() != patientId) {
                return error(400, "No bill found for this appointment");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("message", payment.get("paid").getAsBoolean() ? "Already Paid" : "Proceed For Payment");
            answer.put("alternateMessage", null);
            return ok(answer);
        });

        // A gateway order for a due bill of the user or a linked member, signed with the server's key.
        server.route("GET", "rest/api/transaction/checksum/generate", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject payment = store.find("payments", "appointmentId", request.query.get("appointmentid"));
            if (payment == null || !patientsOf(store, account).contains(row(store, payment).get("patientId").getAsInt())) {
                return error(400, "No bill found for this appointment");
            }
            if (payment.get("paid").getAsBoolean()) {
                return error(400, "Already Paid");
            }
            TreeMap<String, String> order = new TreeMap<>();
            order.put("ORDER_ID", "ORD" + payment.get("appointmentId").getAsString() + "-" + (store.list("paymentOrders").size() + 1));
            order.put("MID", "CLINIC00000000000001");
            order.put("CUST_ID", account.get("id").getAsString());
            order.put("CHANNEL_ID", "WAP");
            order.put("INDUSTRY_TYPE_ID", "Retail");
            order.put("WEBSITE", "APPPROD");
            order.put("TXN_AMOUNT", payment.get("amount").getAsInt() + ".00");
            order.put("EMAIL", account.get("email").getAsString());
            order.put("MOBILE_NO", account.get("contactNumber").getAsString());
            order.put("CALLBACK_URL", "http://" + request.header("Host") + "/rest/api/transaction/response");
            order.put("CHECKSUMHASH", sha256(order + secret));
            JsonObject stored = BackendServer.GSON.toJsonTree(order).getAsJsonObject();
            stored.addProperty("appointmentId", payment.get("appointmentId").getAsInt());
            stored.addProperty("redirectUrl", request.query.get("redirectUrl"));
            store.list("paymentOrders").add(stored);
            return ok(order);
        });

        // The gateway's answer relayed by the app: a successful one for a known order pays the bill.
        server.route("POST", "rest/api/transaction/response", request -> {
            if (server.account(request) == null) {
                return unauthorized();
            }
            Map<String, String> params = new LinkedHashMap<>(request.query);
            params.putAll(request.form);
            JsonObject order = store.find("paymentOrders", "CHECKSUMHASH", params.get("CHECKSUMHASH"));
            if (order == null || (params.containsKey("ORDERID") && !params.get("ORDERID").equals(order.get("ORDER_ID").getAsString()))) {
                return error(400, "Unknown order");
            }
            order.addProperty("STATUS", params.get("STATUS"));
            if (!"TXN_SUCCESS".equals(params.get("STATUS"))) {
                return error(400, "Payment not completed");
            }
            JsonObject payment = store.find("payments", "appointmentId", order.get("appointmentId").getAsString());
            String now = new SimpleDateFormat(DATE + " HH:mm").format(new Date());
            String name = "RCPT-" + payment.get("appointmentId").getAsString();
            payment.addProperty("paid", true);
            payment.addProperty("paidDate", now);
            JsonObject receipt = new JsonObject();
            receipt.addProperty("id", payment.get("id").getAsInt());
            receipt.addProperty("name", name);
            receipt.addProperty("originalName", "Receipt_" + payment.get("appointmentId").getAsString());
            receipt.addProperty("contentype", "application/pdf");
            receipt.addProperty("uploadedDate", now);
            payment.add("receipt", receipt);
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.add("appointmentId", payment.get("appointmentId"));
            store.list("receiptFiles").add(file);
            BackendServer.Response page = ok("<html><body>Payment received</body></html>");
            page.contentType = "text/html";
            return page;
        });

        // A receipt file of the user or a linked member, as a one-page PDF made from the payment.
        server.route("GET", "rest/api/getUploadedFileFromApi/{}/{}", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject file = store.find("receiptFiles", "name", request.param(1));
            JsonObject payment = file == null ? null : store.find("payments", "appointmentId", file.get("appointmentId").getAsString());
            if (payment == null || !patientsOf(store, account).contains(row(store, payment).get("patientId").getAsInt())) {
                return error(404, "File not found");
            }
            JsonObject row = row(store, payment);
            BackendServer.Response pdf = ok(pdf("Payment receipt " + file.get("name").getAsString(),
                    "Appointment " + row.get("appointmentId").getAsString() + ", "
                            + row.getAsJsonObject("consultationType").get("name").getAsString(),
                    "Doctor: " + row.get("doctorPrefix").getAsString() + " " + row.get("doctorFirstName").getAsString()
                            + " " + row.get("doctorLastName").getAsString(),
                    "Amount: Rs " + row.get("amount").getAsInt(),
                    "Paid on: " + row.get("paidDate").getAsString()));
            pdf.contentType = "application/pdf";
            return pdf;
        });

        // Doctor suggestions for the payment filter (a minimal doctor search by name).
        server.route("GET", "rest/api/doctors/rank", request -> {
            String term = request.query.getOrDefault("term", "").toLowerCase();
            List<Map<String, Object>> content = new ArrayList<>();
            for (JsonElement e : store.list("doctors")) {
                JsonObject d = e.getAsJsonObject();
                if ((d.get("firstName").getAsString() + " " + d.get("lastName").getAsString()).toLowerCase().contains(term)) {
                    JsonObject dto = new JsonObject();
                    for (String field : new String[]{"id", "prefix", "firstName", "middleName", "lastName", "gender"}) {
                        dto.add(field, d.get(field));
                    }
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("rank", content.size() + 1);
                    hit.put("doctorDto", dto);
                    content.add(hit);
                }
            }
            int size = Integer.parseInt(request.query.getOrDefault("size", "10"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("content", content.subList(0, Math.min(size, content.size())));
            answer.put("last", size >= content.size());
            return ok(answer);
        });
    }

    /** A payment as the app's PaymentItem reads it, joined with its appointment, doctor and type. */
    private static JsonObject row(Store store, JsonObject payment) {
        JsonObject appointment = store.find("appointments", "id", payment.get("appointmentId").getAsString());
        JsonObject doctor = store.find("doctors", "id", appointment.get("doctorId").getAsString());
        JsonObject row = new JsonObject();
        row.add("appointmentId", payment.get("appointmentId"));
        row.add("patientId", appointment.get("patientId"));
        row.add("bookedById", appointment.get("bookedById"));
        row.add("doctorId", doctor.get("id"));
        row.add("doctorPrefix", doctor.get("prefix"));
        row.add("doctorFirstName", doctor.get("firstName"));
        row.add("doctorLastName", doctor.get("lastName"));
        JsonObject image = new JsonObject();
        image.add("url", doctor.has("image") ? doctor.get("image") : null);
        row.add("doctorImage", image);
        row.add("consultationType", store.find("consultationTypes", "id", appointment.get("consultationTypeId").getAsString()));
        row.add("amount", payment.get("amount"));
        row.add("billingDate", payment.get("billingDate"));
        row.add("paidDate", payment.get("paidDate"));
        row.add("paid", payment.get("paid"));
        row.add("billcumReciept", payment.get("receipt"));
        row.addProperty("facilitatorGlobalLevelViewOpdNotes", false);
        return row;
    }

    /** The account's own id and those of the members linked to it. */
    private static List<Integer> patientsOf(Store store, JsonObject account) {
        List<Integer> ids = new ArrayList<>(List.of(account.get("id").getAsInt()));
        for (JsonElement e : store.list("familyLinks")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("patientId").getAsInt() == account.get("id").getAsInt()) {
                ids.add(link.get("familyMemberId").getAsInt());
            }
        }
        return ids;
    }

    /** The patient a call is for: the account, or the member of its family link switchedId; null if not linked. */
    static Integer patientOf(Store store, JsonObject account, String switchedId) {
        if (switchedId == null) {
            return account.get("id").getAsInt();
        }
        JsonObject link = store.find("familyLinks", "id", switchedId);
        return link == null || link.get("patientId").getAsInt() != account.get("id").getAsInt()
                ? null : link.get("familyMemberId").getAsInt();
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad date: " + text);
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A minimal one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 770 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
