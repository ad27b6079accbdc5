package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the boiler's Wi-Fi module in access-point mode (http://192.168.43.1/process_data.json):
 * the JSON steps kdone001 to kdone006. It holds its 16-character product id and takes a new one on
 * "productid set", scans the home networks in its reach on "scan set" and lists them on "scan get",
 * and joins one on "join set" (an empty ssid leaves it as it is). Once it has joined a home network
 * its boiler is online at the gateway stand-in under the product id.
 */
public class ApModuleStandIn implements HttpHandler {

    public String productId;
    public String joinedSsid;
    private final int kind;
    private final GatewayStandIn gateway;
    private final List<Map<String, String>> networks = new ArrayList<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private List<Map<String, String>> scanned = new ArrayList<>();
    private final Random random = new Random();

    public ApModuleStandIn(GatewayStandIn gateway, String productId, int kind) {
        this.gateway = gateway;
        this.productId = productId;
        this.kind = kind;
    }

    /** A home network the module can see. */
    public synchronized void addNetwork(String ssid, String bssid, int rssi, int ch, String security, String password) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("ssid", ssid);
        n.put("bssid", bssid);
        n.put("rssi", String.valueOf(rssi));
        n.put("ch", String.valueOf(ch));
        n.put("security", security);
        n.put("pairwise", security.contains("OPEN") ? "NONE" : "CCMP");
        n.put("group", security.contains("OPEN") ? "NONE" : "CCMP");
        n.put("wps", "0");
        n.put("mode", "11bgn");
        networks.add(n);
        passwords.put(ssid, password);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = answer(req.get("command_id").getAsString() + " " + req.get("command_type").getAsString() + " "
                    + req.get("request_value").getAsString(), req.get("data"));
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("response_value", "fail");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JsonObject answer(String command, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response_value", "ok");
        switch (command) {
            case "kdone001 validproduct get":
                break;
            case "kdone003 productid get":
                reply.addProperty("data", productId);
                break;
            case "kdone002 productid set":
                String id = productId;
                while (id.equals(productId)) id = String.format("%016X", random.nextLong());
                productId = id;
                break;
            case "kdone004 scan set":
                scanned = new ArrayList<>(networks);
                break;
            case "kdone005 scan get":
                JsonArray list = new JsonArray();
                for (Map<String, String> n : scanned) {
                    JsonObject item = new JsonObject();
                    for (Map.Entry<String, String> e : n.entrySet()) item.addProperty(e.getKey(), e.getValue());
                    list.add(item);
                }
                JsonObject scan = new JsonObject();
                scan.add("scan list", list);
                reply.add("data", scan);
                break;
            case "kdone006 join set":
                if (!join(data.getAsJsonArray())) reply.addProperty("response_value", "fail");
                break;
            default:
                reply.addProperty("response_value", "fail");
        }
        return reply;
    }

    /** data is [{"ssid":…},{"password":…},{"bssid":…},…]; a missing key came as null. */
    private boolean join(JsonArray data) {
        Map<String, String> w = new LinkedHashMap<>();
        for (JsonElement e : data) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) w.put(kv.getKey(), kv.getValue().getAsString());
        }
        String ssid = w.getOrDefault("ssid", "");
        if (ssid.isEmpty()) return true;
        for (Map<String, String> n : scanned) {
            if (!n.get("ssid").equals(ssid)) continue;
            if (!n.get("security").contains("OPEN") && !passwords.get(ssid).equals(w.get("password"))) return false;
            joinedSsid = ssid;
            if (gateway.boiler(productId) == null) gateway.addBoiler(productId, kind);
            return true;
        }
        return false;
    }
}
