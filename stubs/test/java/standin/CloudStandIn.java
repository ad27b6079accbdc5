package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside HTTP servers the app talks to, all served by one handler: the maker's
 * cloud (the mobile_*.asp endpoints, answering "code|field|..." from the accounts it holds), its
 * widget endpoints (from the boiler state the gateway stand-in holds), the log server
 * (/api/getUseFlag, /api/insertDelayTime), the push server (POST and DELETE /api/PushDevice) and the
 * partner server (/partnerApprovals/find, /update, /delete). The app sends its forms URL-encoded
 * (k=v&k=v), so they are split on '&' and the first '=' and their values percent-decoded.
 */
public class CloudStandIn implements HttpHandler {

    public static class Account {
        public String id, password, name, phone, email, gmt, deviceId, gasAmount;
        public String[] links = {"0", "0", "0", "0"};
    }

    private static final String[] PARTNERS = {"client-naver", "1"};

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The push server's registrations: the phone tokens of each device id. */
    public final Map<String, Set<String>> pushDevices = new HashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public boolean logUse = false;
    /** A log-in whose BundleVersion is below this (compared as text) gets code 201, "update the app". */
    public String minVersion;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Map<String, String>> partnerFlags = new HashMap<>();
    private final GatewayStandIn gateway;
    private int delays = 0;

    public CloudStandIn(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    public synchronized Account addAccount(String id, String password, String name, String phone, String email, String gmt, String deviceId) {
        Account a = new Account();
        a.id = id;
        a.password = password;
        a.name = name;
        a.phone = phone;
        a.email = email;
        a.gmt = gmt;
        a.deviceId = deviceId;
        accounts.put(id, a);
        return a;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String params = query != null ? query : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + params);
        boolean json = params.startsWith("{");
        Map<String, String> p = json ? new Gson().<Map<String, String>>fromJson(params, new TypeToken<Map<String, String>>() {}.getType()) : form(params);
        int status = 200;
        String reply;
        synchronized (this) {
            if (path.equals("/api/PushDevice") && ex.getRequestMethod().equals("DELETE")) {
                status = pushDevices.remove(p.get("device_id")) != null ? 200 : 404;
                reply = "";
            } else if (path.equals("/api/PushDevice")) {
                status = pushDevices.computeIfAbsent(p.get("DEVICE_ID"), k -> new HashSet<>()).add(p.get("SMARTPHONE_ID")) ? 200 : 409;
                reply = "";
            } else {
                reply = answer(path, p);
            }
        }
        if (reply == null) {
            status = 404;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/mobile_direction.asp": {
                Account a = accounts.get(p.get("UserID"));
                return a == null ? "" : roomType(a.deviceId) + "|127.0.0.1|" + gateway.port();
            }
            case "/mobile_login_check.asp":
                if (minVersion != null && minVersion.compareTo(p.get("BundleVersion")) > 0) return "201";
                return login(p.get("UserID"), p.get("Passwd"));
            case "/mobile_authentication.asp": {
                String r = login(p.get("UserID"), p.get("Passwd"));
                return !r.startsWith("3") || accounts.get(p.get("UserID")).deviceId.equals(p.get("DeviceID")) ? r : "4";
            }
            case "/mobile_logout.asp":
                return sessions.remove(p.get("UserID")) ? "3" : "1";
            case "/mobile_gateway_list.asp": {
                Account a = null;
                for (Account x : accounts.values()) if (token(x.id).equals(p.get("UserID"))) a = x;
                if (a == null || !sessions.contains(a.id)) return "";
                String online = gateway.boiler(a.deviceId) != null ? "1" : "0";
                return String.join("|", a.deviceId, roomType(a.deviceId), a.id, online, "1.0", a.deviceId,
                        "127.0.0.1", "0", "127.0.0.1", String.valueOf(gateway.port()));
            }
            case "/mobile_join_check.asp": {
                String id = p.get("UserID"), dev = p.get("DeviceID");
                if (id == null || id.isEmpty() || dev == null || dev.length() != 16) return "1";
                if (accounts.containsKey(id)) return "2";
                if (owner(dev) != null) return "4";
                addAccount(id, p.get("Passwd"), p.get("UserName"), p.get("UserHp"), p.get("eMail"), p.get("userGmt"), dev);
                return "3";
            }
            case "/mobile_join_out_simple.asp":
                sessions.remove(p.get("userID"));
                return accounts.remove(p.get("userID")) != null ? "3" : "1";
            case "/mobile_join_out.asp": {
                Account a = owner(p.get("DeviceID"));
                if (a == null) return "1";
                if (!a.id.equals(p.get("userID"))) return "2";
                sessions.remove(a.id);
                accounts.remove(a.id);
                return "3";
            }
            case "/mobile_userinfo_change.asp": {
                Account a = accounts.get(p.get("userID"));
                if (a == null || !a.password.equals(p.get("userPW"))) return "4";
                a.name = p.get("userName");
                a.phone = p.get("userHP");
                a.email = p.get("userEmail");
                a.gmt = p.get("userGmt");
                return "3";
            }
            case "/mobile_deviceinfo_update.asp": {
                Account a = accounts.get(p.get("userID"));
                if (a == null || !a.password.equals(p.get("Password"))) return "1";
                if (p.get("DeviceID") == null || p.get("DeviceID").length() != 16) return "2";
                if (owner(p.get("DeviceID")) != null) return "6";
                a.deviceId = p.get("DeviceID");
                return "3";
            }
            case "/mobile_userinfo_find.asp": {
                Account a = owner(p.get("DeviceID"));
                if (a == null) return "1";
                return a.name.equals(p.get("username")) ? "3|" + a.id : "4";
            }
            case "/mobile_userinfo_update.asp": {
                Account a = owner(p.get("DeviceID"));
                if (a == null) return "1";
                if (!a.id.equals(p.get("UserID")) || !a.name.equals(p.get("UserName"))) return "4";
                a.password = p.get("Password");
                return "3";
            }
            case "/mobile_business_query.asp":
            case "/mobile_business_link.asp": {
                Account a = device(p);
                if (a == null) return "1";
                if (path.equals("/mobile_business_link.asp")) {
                    String cd = p.get("LinkCD"), v = p.get("LinkValue");
                    if (cd == null || !cd.matches("[1-4]") || !("0".equals(v) || "1".equals(v))) return "1";
                    a.links[Integer.parseInt(cd) - 1] = v;
                } else if (!String.join("", a.links).contains("1")) {
                    return "2";
                }
                return "3|" + String.join("|", a.links);
            }
            case "/mobile_gasinfo_query.asp": {
                Account a = device(p);
                if (a == null) return "1";
                return a.gasAmount == null ? "2" : "3|" + a.gasAmount;
            }
            case "/mobile_gasinfo_update.asp": {
                Account a = device(p);
                if (a == null || p.get("GasAmount") == null || !p.get("GasAmount").matches("\\d+(\\.\\d+)?")) return "1";
                a.gasAmount = p.get("GasAmount");
                return "3";
            }
            case "/mobile_widget_room_info.asp":
            case "/mobile_widget_eachroom_info.asp":
                return widget(p.get("userID"), p.get("deviceID"), path.contains("eachroom"));
            case "/api/getUseFlag":
                return message("msg", logUse ? "USE" : "NOUSE");
            case "/api/insertDelayTime":
                delays++;
                return message("count", String.valueOf(delays));
            case "/partnerApprovals/find":
            case "/partnerApprovals/update":
            case "/partnerApprovals/delete": {
                String user = p.get("userId");
                if (path.endsWith("delete")) {
                    partnerFlags.remove(user);
                } else if (path.endsWith("update") && p.get("clientId") != null && p.get("useFlag") != null) {
                    partnerFlags.computeIfAbsent(user, k -> new HashMap<>()).put(p.get("clientId"), p.get("useFlag"));
                }
                Map<String, String> flags = partnerFlags.getOrDefault(user, Collections.<String, String>emptyMap());
                List<Map<String, String>> list = new ArrayList<>();
                for (String c : PARTNERS) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("clientId", c);
                    item.put("useFlag", flags.getOrDefault(c, "N"));
                    list.add(item);
                }
                return new Gson().toJson(list);
            }
            default:
                return null;
        }
    }

    private String login(String id, String password) {
        Account a = accounts.get(id);
        if (a == null) return "2";
        if (!a.password.equals(password)) return "1";
        sessions.add(id);
        return "3|" + token(id);
    }

    /** The id the app keeps after login and sends back as gateway_list's UserID. */
    private static String token(String id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private Account owner(String deviceId) {
        for (Account a : accounts.values()) if (a.deviceId.equals(deviceId)) return a;
        return null;
    }

    /** The account named by UserID if it holds DeviceID. */
    private Account device(Map<String, String> p) {
        Account a = accounts.get(p.get("UserID"));
        return a != null && a.deviceId.equals(p.get("DeviceID")) ? a : null;
    }

    private String roomType(String deviceId) {
        Boiler b = gateway.boiler(deviceId);
        return b == null ? "" : String.valueOf(b.kind);
    }

    private String widget(String userId, String deviceId, boolean eachRoom) {
        Account a = accounts.get(userId);
        if (a == null) return "1";
        if (!a.deviceId.equals(deviceId)) return "2";
        Boiler b = gateway.boiler(deviceId);
        if (b == null) return "3";
        synchronized (b) {
            int n = eachRoom ? b.rooms.size() : 1;
            StringBuilder sb = new StringBuilder("5|" + n);
            for (int i = 0; i < n; i++) {
                Boiler.Room r = b.rooms.get(i);
                sb.append('|').append(r.operateMode).append('|').append(Boiler.rawMode(r.currentMode)).append('|').append(r.currentTemp)
                        .append('|').append(r.heatSetTemp).append('|').append(r.ondolSetTemp);
                if (!eachRoom) sb.append('|').append(r.hotwaterSetTemp);
            }
            return sb.toString();
        }
    }

    /** The log server's reply: a JSON object whose Message is itself JSON text. */
    private static String message(String key, String value) {
        Map<String, String> inner = Collections.singletonMap(key, value);
        return new Gson().toJson(Collections.singletonMap("Message", new Gson().toJson(inner)));
    }
}
