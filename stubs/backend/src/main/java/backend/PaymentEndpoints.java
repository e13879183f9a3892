/*
 * Backend stand-in (see BackendServer): payments and receipts. Seed: backend/payments.json
 * (appointments 300..399: visits billed by the hospital, status BILLED, so in neither tab of the
 * app's appointment list; their bills in "payments"; the receipt files the server holds). Paying,
 * receipts and files are in CommonEndpoints.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

        // The payments of the signed-in user, or of the linked member named by switchedId, filtered.
        server.route("GET", "rest/api/patient/payment", request -> {
            JsonObject account = server.account(request);
            if (account == null) {
                return unauthorized();
            }
            JsonObject patient = CommonEndpoints.subject(store, account, request.query.get("switchedId"));
            if (patient == null) {
                return error(403, "This profile is not linked to you");
            }
            int patientId = patient.get("id").getAsInt();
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
    }

    /** A receipt file (of "receiptFiles") as a one-page PDF made from its payment. */
    static byte[] receipt(Store store, JsonObject file) {
        JsonObject row = row(store, store.find("payments", "appointmentId", file.get("appointmentId").getAsString()));
        return pdf("Payment receipt " + file.get("name").getAsString(),
                "Appointment " + row.get("appointmentId").getAsString() + ", "
                        + row.getAsJsonObject("consultationType").get("name").getAsString(),
                "Doctor: " + row.get("doctorPrefix").getAsString() + " " + row.get("doctorFirstName").getAsString()
                        + " " + row.get("doctorLastName").getAsString(),
                "Amount: Rs " + row.get("amount").getAsInt(),
                "Paid on: " + row.get("paidDate").getAsString());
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

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad date: " + text);
        }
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
