/*
 * The backend stand-in's store: the seed data of backend/seed.json as JSON objects, and what
 * the app's calls add to it. Part of the backend stand-in (see BackendServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Store {

    public final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
    }

    public static Store seeded() {
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the lists and objects of another seed file (backend/NAME.json) to the store; a list
     * that the store has already is extended.
     */
    public synchronized void load(String name) {
        try (Reader reader = new InputStreamReader(
                Store.class.getResourceAsStream("/backend/" + name + ".json"), StandardCharsets.UTF_8)) {
            for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray() && data.has(e.getKey())) {
                    list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    data.add(e.getKey(), e.getValue());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next id for a list: one more than the largest `id` in it. */
    public synchronized int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) {
                max = Math.max(max, o.get("id").getAsInt());
            }
        }
        return max + 1;
    }

    /** Starts a session for an account and returns its token. */
    public synchronized String newToken(JsonObject account) {
        String token = java.util.UUID.randomUUID().toString();
        tokens().addProperty(token, account.get("id").getAsString());
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens().remove(token);
    }

    /** The account whose session the token is, or null. */
    public synchronized JsonObject accountByToken(String token) {
        if (token == null || !tokens().has(token)) {
            return null;
        }
        return find("accounts", "id", tokens().get(token).getAsString());
    }

    private JsonObject tokens() {
        if (!data.has("tokens")) {
            data.add("tokens", new JsonObject());
        }
        return data.getAsJsonObject("tokens");
    }

    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose field has the given value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
