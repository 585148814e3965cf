// Stand-in for the Pelradex backend (the server NetworkApi sends events to); see the class comment.

package io.pelradex.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Pelradex backend, the server that io.pelradex.sdk.network.NetworkApi posts its
 * events to (none can be had here). A small HTTP server on the loopback address: it takes each
 * event (a JSON body with "name" and "data"), keeps it, and answers with one response envelope
 * {name, type, action, data, ids} as ResponseEvent.Build reads it, or with an empty body where the
 * SDK expects no answer. The answers are made from the event and from the data files in
 * stubs/backend/; it also serves the splash screen pages (stubs/backend/pages/) that its splash
 * answers point to, and the pictures of stubs/backend/images/ for notification payloads.
 *
 * A run or test calls start() and sets NetworkApi.productionUrl (or stagingUrl) to the address it
 * returns.
 */
public class BackendStub {

    /**
     * The data files; Maven runs the tests from the project folder.
     */
    private static final File dataFolder = new File("stubs/backend");

    private static HttpServer server;
    private static final List<JSONObject> receivedEvents = new CopyOnWriteArrayList<>();

    /**
     * Starts the server on a free port (once; a second call keeps the running one) and forgets the
     * events received before.
     *
     * @return the event address
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendStub::handle);
            server.start();
        }
        receivedEvents.clear();
        return getBaseUrl() + "/v1/events";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * The address of a picture in stubs/backend/images/, for a notification's imageUrl.
     */
    public static String getImageUrl(String fileName) {
        return getBaseUrl() + "/images/" + fileName;
    }

    /**
     * Every event body received since start(), oldest first.
     */
    public static List<JSONObject> getReceivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/splash/")) {
                // Only the file name is taken, so nothing outside the pages folder is served.
                File page = new File(new File(dataFolder, "pages"), new File(path).getName());
                if (page.isFile()) {
                    send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }

            if (path.startsWith("/images/")) {
                File image = new File(new File(dataFolder, "images"), new File(path).getName());
                send(exchange, image.isFile() ? 200 : 404, "image/png", image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
                return;
            }

            JSONObject event;
            try {
                event = new JSONObject(read(exchange.getRequestBody()));
            } catch (JSONException e) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            receivedEvents.add(event);

            JSONObject answer = answer(event);
            send(exchange, 200, "application/json", answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Chooses the answer by the event's name; null for no answer.
     */
    private static JSONObject answer(JSONObject event) throws IOException, JSONException {
        String name = event.getString("name");
        JSONObject data = event.optJSONObject("data") != null ? event.getJSONObject("data") : new JSONObject();

        switch (name) {
            case "initSDK":
                return envelope(name, "sdk", "init", new JSONObject());
            case "requestGameConfig":
                return envelope(name, "gameconfig", "request", readJson("gameconfig.json"));
            case "requestGameData":
                return envelope(name, "gamedata", "request", readJson("gamedata.json"));
            case "requestPlayerData":
                return envelope(name, "userdata", "request", playerData(event));
            case "requestLocalization":
                return localization(name, data);
            case "requestSplashscreen":
                return splashscreen(name, data);
            case "iapPurchased":
            case "iapPurchasedNoToken":
            case "iapPurchasedDuplicate":
            case "validateSubscription":
                return envelope(name, "iap", "validate", iapValidation(name, data));
            default:
                // heartBeat, droppedSplashscreen, setCurrencyLimit, setItemLimit, updatePlayerData,
                // boughtPromotion, the notification events and the game's own events are only kept.
                return null;
        }
    }

    /**
     * Every answer carries the feature version ids of features.json; the SDK treats a feature it
     * was given an id for as enabled.
     */
    private static JSONObject envelope(String name, String type, String action, JSONObject data) throws IOException, JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put("name", name);
        envelope.put("type", type);
        envelope.put("action", action);
        envelope.put("data", data);
        envelope.put("ids", readJson("features.json"));
        return envelope;
    }

    /**
     * The player's data from playerdata.json, with the meta data of this answer and this device's
     * data version.
     */
    private static JSONObject playerData(JSONObject event) throws IOException, JSONException {
        JSONObject data = readJson("playerdata.json");

        JSONObject metaData = new JSONObject();
        metaData.put("serverTime", System.currentTimeMillis());
        metaData.put("clientTime", event.optLong("timestamp"));
        metaData.put("appVersion", event.optString("appVersion"));
        data.put("metaData", metaData);

        JSONObject deviceVersions = new JSONObject();
        deviceVersions.put(event.optString("deviceId"), 1);
        data.put("deviceVersions", deviceVersions);
        return data;
    }

    /**
     * The table of the requested locale from localization.json: the exact locale ("de_DE"), else
     * its language ("de"); else, with fallbackToDefaultLocale, the default locale's table; else an
     * answer that no table is available.
     */
    private static JSONObject localization(String name, JSONObject data) throws IOException, JSONException {
        JSONObject localization = readJson("localization.json");
        JSONObject tables = localization.getJSONObject("tables");
        String defaultLocale = localization.getString("defaultLocale");

        String locale = data.optString("locale");
        if (!tables.has(locale)) {
            locale = locale.split("[_-]")[0];
        }
        if (!tables.has(locale) && data.optBoolean("fallbackToDefaultLocale")) {
            locale = defaultLocale;
        }

        JSONObject answer = new JSONObject();
        if (!tables.has(locale)) {
            answer.put("locale", data.optString("locale"));
            return envelope(name, "localization", "notavailable", answer);
        }
        answer.put("locale", locale);
        answer.put("isDefaultLocale", locale.equals(defaultLocale));
        answer.put("strings", tables.getJSONObject(locale));
        return envelope(name, "localization", "request", answer);
    }

    /**
     * Of the campaigns in splashscreens.json whose "trigger" is the requested type (or that have
     * none, when no type is requested), the one of highest priority, with the address of its page;
     * no answer when none fits.
     */
    private static JSONObject splashscreen(String name, JSONObject data) throws IOException, JSONException {
        JSONArray campaigns = readJson("splashscreens.json").getJSONArray("campaigns");
        String requestedType = data.optString("type", null);

        JSONObject chosen = null;
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            boolean fits = requestedType == null ? !campaign.has("trigger") : requestedType.equals(campaign.optString("trigger", null));
            if (fits && (chosen == null || campaign.getInt("priority") > chosen.getInt("priority"))) {
                chosen = campaign;
            }
        }
        if (chosen == null) {
            return null;
        }

        JSONObject answer = new JSONObject();
        answer.put("campaignId", chosen.getInt("campaignId"));
        answer.put("url", getBaseUrl() + "/splash/" + chosen.getString("page"));
        answer.put("type", chosen.getString("type"));
        answer.put("isDelayable", chosen.getBoolean("isDelayable"));
        answer.put("priority", chosen.getInt("priority"));
        return envelope(name, "overlay", "request", answer);
    }

    /**
     * A purchase counts as paid only once the store confirms its token, and there is no store here
     * to ask, so every purchase is answered as not valid; the reason tells which check it failed.
     */
    private static JSONObject iapValidation(String name, JSONObject data) throws IOException, JSONException {
        String skuId = data.optString("skuId");

        boolean knownSku = false;
        JSONArray packages = readJson("gamedata.json").getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            knownSku = knownSku || skuId.equals(packages.getJSONObject(i).optString("packageId"));
        }

        String reason;
        if (name.equals("iapPurchasedDuplicate")) {
            reason = "duplicate purchase";
        } else if (data.optString("token").isEmpty()) {
            reason = "no purchase token";
        } else if (!knownSku) {
            reason = "unknown sku";
        } else {
            reason = "purchase not confirmed by the store";
        }

        JSONObject answer = new JSONObject();
        answer.put("valid", false);
        answer.put("reason", reason);
        answer.put("isSubscription", name.equals("validateSubscription"));
        answer.put("skuId", skuId);
        return answer;
    }

    private static JSONObject readJson(String fileName) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataFolder, fileName).toPath()), StandardCharsets.UTF_8));
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(body);
        outputStream.close();
    }
}
