package standin;

import com.kd.SmartTokRus.common.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import widget.impl.RefreshDevice;

/**
 * Starts every outside server the app needs on 127.0.0.1, for the tests and the start command,
 * and points the app at them with no address in its code edited: one HTTP server (cloud, widget,
 * log, push, partner and Wi-Fi module paths) whose address goes into Constants' and RefreshDevice's
 * public URL fields, and into http.proxyHost/http.proxyPort for the fixed ones
 * (http://192.168.43.1/process_data.json, http://203.0.113.10:7003); plus the gateway. Holds one
 * demo account, USER/PASSWORD, whose device DEVICE is a 2nd-generation single-room boiler.
 * Call start() from the same class loader as the app (inside the Robolectric sandbox).
 */
public class StandIns {

    public static final String USER = "tester";
    public static final String PASSWORD = "pass1234";
    public static final String DEVICE = "0123456789ABCDEF";

    public final GatewayStandIn gateway = new GatewayStandIn();
    public final CloudStandIn cloud = new CloudStandIn(gateway);
    public final ApModuleStandIn apModule = new ApModuleStandIn(gateway, "1A2B3C4D5E6F7081", 2);
    private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    private StandIns() throws IOException {
    }

    public static StandIns start() throws IOException {
        StandIns s = new StandIns();
        s.gateway.start();
        s.http.createContext("/", s.cloud);
        s.http.createContext("/process_data.json", s.apModule);
        s.http.start();

        String port = String.valueOf(s.http.getAddress().getPort());
        String base = "http://127.0.0.1:" + port;
        Constants.SERVER_URL_MAIN = base;
        Constants.SERVER_URL_NR35 = base;
        Constants.SERVER_URL_NR40 = base;
        Constants.SERVER_URL_NR40F = base;
        Constants.SOCKET_INFO_URL_MAIN = base + "/mobile_direction.asp";
        Constants.SOCKET_INFO_URL_NR35 = base + "/mobile_direction.asp";
        Constants.SOCKET_INFO_URL_NR40 = base + "/mobile_direction.asp";
        Constants.SOCKET_INFO_URL_NR40F = base + "/mobile_direction.asp";
        Constants.SERVER_URL_FOR_AI = base + "/partnerApprovals";
        Constants.PUSH_URL = base + "/api/PushDevice";
        Constants.PUSH_URL2 = base + "/api/PushDevice";
        RefreshDevice.WIDGET_STATUS_ONLY_ROOM = base + "/mobile_widget_room_info.asp";
        RefreshDevice.WIDGET_STATUS_EACH_ROOM = base + "/mobile_widget_eachroom_info.asp";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);

        s.gateway.addBoiler(DEVICE, 2);
        s.cloud.addAccount(USER, PASSWORD, "Tester", "01012345678", "tester@example.com", "GMT+03:00", DEVICE);
        s.apModule.addNetwork("HomeNet", "00:11:22:33:44:55", -48, 6, "WPA2_PSK", "homepass1");
        s.apModule.addNetwork("GuestNet", "00:11:22:33:44:66", -71, 11, "OPEN", "");
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        http.stop(0);
        gateway.stop();
    }
}
