/*
 * Backend stand-in (see BackendServer): signed-out doctor search, ailments and the drawer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.ok;

final class SearchEndpoints {

    private SearchEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("search");

        // The hospital locations that doctors can be filtered by.
        server.route("GET", "rest/api/allMappedMedantaLocations", request -> ok(store.list("locations")));

        // Ailments, treatments and specialisations whose name (or alias; for property ALL also the
        // description) contains the typed term. Specialisations are those the doctors have.
        for (String path : new String[]{"ailments", "treatments", "specializations"}) {
            server.route("GET", "rest/api/" + path, request -> {
                String term = lower(request.query.get("term"));
                boolean all = "ALL".equals(request.query.get("property"));
                JsonArray content = new JsonArray();
                for (JsonElement e : path.equals("specializations") ? specializations(store) : store.list(path)) {
                    JsonObject item = e.getAsJsonObject();
                    boolean match = lower(item.get("name").getAsString()).contains(term)
                            || all && item.has("description") && lower(item.get("description").getAsString()).contains(term);
                    if (item.has("ailmentAliasesDto")) {
                        for (JsonElement alias : item.getAsJsonArray("ailmentAliasesDto")) {
                            match |= lower(alias.getAsJsonObject().get("alias").getAsString()).contains(term);
                        }
                    }
                    if (match) {
                        content.add(item);
                    }
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("content", content);
                page.put("totalElements", content.size());
                return ok(page);
            });
        }

        // Doctors ranked for the terms on one property (NAME, AILMENT, TREATMENT or SPECIALIZATION),
        // filtered by gender, doctor type and location, one page of `size` at a time.
        server.route("GET", "rest/api/doctors/rank", request -> {
            List<String> terms = new ArrayList<>();
            for (String term : all(request, "term")) {
                if (!term.trim().isEmpty()) {
                    terms.add(lower(term.trim()));
                }
            }
            String property = request.query.getOrDefault("property", "NAME");
            String gender = request.query.getOrDefault("gender", "");
            String doctorType = request.query.getOrDefault("doctorType", "");
            String location = request.query.getOrDefault("medantaLocationId", "");
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonElement e : store.list("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                int rank = rank(doctor, property, terms);
                if (rank > 0
                        && (gender.isEmpty() || gender.equalsIgnoreCase(doctor.get("gender").getAsString()))
                        && (doctorType.isEmpty() || doctorType.equalsIgnoreCase(doctor.get("doctorType").getAsString()))
                        && (location.isEmpty() || doctor.getAsJsonArray("locationIds").contains(new JsonPrimitive(Integer.valueOf(location))))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("rank", rank);
                    row.add("doctorDto", doctorDto(store, doctor));
                    ranked.add(row);
                }
            }
            ranked.sort(Comparator.comparing((JsonObject r) -> -r.get("rank").getAsInt())
                    .thenComparing(r -> r.getAsJsonObject("doctorDto").get("firstName").getAsString()));
            int size = Integer.parseInt(request.query.getOrDefault("size", "20"));
            int number = Integer.parseInt(request.query.getOrDefault("page", "0"));
            int from = Math.min(number * size, ranked.size());
            int to = Math.min(from + size, ranked.size());
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("content", ranked.subList(from, to));
            page.put("totalElements", ranked.size());
            page.put("totalPages", (ranked.size() + size - 1) / size);
            page.put("number", number);
            page.put("size", size);
            page.put("first", number == 0);
            page.put("last", to >= ranked.size());
            return ok(page);
        });
    }

    /** How well a doctor fits the terms: for a name 2 when it starts with the term, else 1 per matching term. */
    private static int rank(JsonObject doctor, String property, List<String> terms) {
        if (property.equals("NAME")) {
            String name = lower(doctor.get("firstName").getAsString() + " " + doctor.get("middleName").getAsString()
                    + " " + doctor.get("lastName").getAsString()).replaceAll("\\s+", " ");
            String term = terms.isEmpty() ? "" : terms.get(0).replaceFirst("^dr\\.? *", "");
            return name.startsWith(term) || lower(doctor.get("lastName").getAsString()).startsWith(term) ? 2
                    : name.contains(term) ? 1 : 0;
        }
        String field = property.equals("AILMENT") ? "ailments" : property.equals("TREATMENT") ? "treatments" : "specializations";
        int rank = 0;
        for (JsonElement value : doctor.getAsJsonArray(field)) {
            String name = value.isJsonObject() ? value.getAsJsonObject().get("name").getAsString() : value.getAsString();
            if (terms.contains(lower(name))) {
                rank++;
            }
        }
        return rank;
    }

    /** A doctor as the app reads it (DoctorDto), with its locations in full. */
    private static JsonObject doctorDto(Store store, JsonObject doctor) {
        JsonObject dto = new JsonObject();
        for (String field : new String[]{"id", "prefix", "firstName", "middleName", "lastName", "gender", "email",
                "experience", "qualifications", "specializations"}) {
            dto.add(field, doctor.get(field));
        }
        if (doctor.get("middleName").getAsString().isEmpty()) {
            dto.add("middleName", JsonNull.INSTANCE);
        }
        JsonObject image = new JsonObject();
        image.add("url", doctor.has("imageUrl") ? doctor.get("imageUrl") : JsonNull.INSTANCE);
        dto.add("image", image);
        JsonArray locations = new JsonArray();
        for (JsonElement id : doctor.getAsJsonArray("locationIds")) {
            locations.add(store.find("locations", "medantaLocationId", id.getAsString()));
        }
        dto.add("locations", locations);
        return dto;
    }

    /** The distinct specialisations of the doctors, with their descriptions. */
    private static JsonArray specializations(Store store) {
        Map<String, JsonElement> byName = new LinkedHashMap<>();
        for (JsonElement e : store.list("doctors")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("specializations")) {
                byName.putIfAbsent(s.getAsJsonObject().get("name").getAsString(), s);
            }
        }
        JsonArray list = new JsonArray();
        byName.values().forEach(list::add);
        return list;
    }

    /** Every value of a query parameter that may repeat. */
    private static List<String> all(BackendServer.Request request, String name) {
        List<String> values = new ArrayList<>();
        if (request.rawQuery != null) {
            for (String pair : request.rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    values.add(URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
