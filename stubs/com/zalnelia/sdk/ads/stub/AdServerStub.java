// Stand-in for the Zalnelia ad server (the one ImproveDigitalRequest asks); see the class comment.

package com.zalnelia.sdk.ads.stub;

import com.zalnelia.sdk.ads.utils.url.ZalneliaURLUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Zalnelia ad server (the IMPROVE_DIGITAL network that ImproveDigitalRequest asks), which cannot be
 * had here. A small HTTP server on the loopback address, started on a free port.
 * <p>
 * GET /ad?adUnitId=..&format=BANNER|INTERSTITIAL|REWARDED_VIDEO&requestType=STATIC|VAST&size=WxH_.. answers
 * {"type","adm","clickUrl","burl","crid","mraid","videoCloseButton"} from the ad unit's own data folder
 * (stubs/adserver/&lt;adUnitId&gt;/): a video request (REWARDED_VIDEO, or requestType VAST) takes the folder's .xml
 * VAST document, any other request its .png image (served at /creatives/..) or .html markup (MRAID when it loads
 * mraid.js). {width}, {height}, {clickUrl}, {burl}, {crid} and {base} in a creative are filled in from the request.
 * An unknown ad unit, or one with no creative of the kind asked for, gets no fill: {}.
 * /burl records each call (see {@link #burlCalls()}), /click answers a small page, /assets/.. serves src/main/assets.
 */
public class AdServerStub {

    public static File dataDir = new File("stubs/adserver");
    public static File assetsDir = new File("src/main/assets");

    private static HttpServer server;
    private static String baseUrl;
    private static final AtomicInteger served = new AtomicInteger();
    private static final List<String> burlCalls = new ArrayList<>();
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    /**
     * Starts the server on a free port (once) and returns its base URL; the ad requests go to base URL + "/ad".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/ad", AdServerStub::ad);
            server.createContext("/burl", exchange -> {
                synchronized (burlCalls) {
                    burlCalls.add(exchange.getRequestURI().toString());
                }
                send(exchange, 200, "text/plain", new byte[0]);
            });
            server.createContext("/click", exchange -> send(exchange, 200, "text/html",
                    "<html><body>Ad clicked</body></html>".getBytes(StandardCharsets.UTF_8)));
            server.createContext("/creatives/", exchange -> file(exchange, dataDir, "/creatives/"));
            server.createContext("/assets/", exchange -> file(exchange, assetsDir, "/assets/"));
            server.start();
            baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    /**
     * The burl calls received so far (path and query), oldest first.
     */
    public static List<String> burlCalls() {
        synchronized (burlCalls) {
            return new ArrayList<>(burlCalls);
        }
    }

    private static void ad(HttpExchange exchange) throws IOException {
        Map<String, String> query = new ZalneliaURLUtils().convertQueryStringToMap(exchange.getRequestURI().getRawQuery());
        String adUnitId = Objects.toString(query.get("adUnitId"), "");
        boolean video = "REWARDED_VIDEO".equals(query.get("format")) || "VAST".equals(query.get("requestType"));
        File creative = null;
        File[] files = adUnitId.isEmpty() || adUnitId.contains("..") ? null : new File(dataDir, adUnitId).listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            if (video ? name.endsWith(".xml") : name.endsWith(".png") || name.endsWith(".html")) {
                creative = f;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (creative != null) {
            String crid = adUnitId + "-" + served.incrementAndGet();
            String clickUrl = baseUrl + "/click?crid=" + crid;
            String burl = baseUrl + "/burl?crid=" + crid;
            String adm;
            String type;
            if (creative.getName().endsWith(".png")) {
                type = "image";
                adm = baseUrl + "/creatives/" + adUnitId + "/" + creative.getName();
            } else {
                type = creative.getName().endsWith(".xml") ? "vast" : "html";
                Matcher size = SIZE.matcher(Objects.toString(query.get("size"), ""));
                boolean sized = size.find();
                adm = new String(Files.readAllBytes(creative.toPath()), StandardCharsets.UTF_8)
                        .replace("{width}", sized ? size.group(1) + "px" : "100%")
                        .replace("{height}", sized ? size.group(2) + "px" : "100%")
                        .replace("{clickUrl}", clickUrl).replace("{burl}", burl)
                        .replace("{crid}", crid).replace("{base}", baseUrl);
            }
            answer.put("type", type);
            answer.put("adm", adm);
            answer.put("clickUrl", clickUrl);
            answer.put("burl", burl);
            answer.put("crid", crid);
            answer.put("mraid", type.equals("html") && adm.contains("mraid.js"));
            answer.put("videoCloseButton", type.equals("vast") && adm.contains("skipoffset"));
        }
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File dir, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        File f = new File(dir, path);
        if (path.contains("..") || !f.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = f.getName();
        send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "text/plain",
                Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
