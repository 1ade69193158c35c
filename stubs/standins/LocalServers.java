/*
 * Stand-ins, on 127.0.0.1, for the outside servers the app talks to, which can't be reached here:
 * - the MAC-vendor API, answering from Debian's IEEE OUI registry (ieee-data);
 * - the IP-info API, answering with the caller's address and host name; country, location and ISP
 *   need a geolocation database that can't be had, so they come from the system properties
 *   standin.ipinfo.country, standin.ipinfo.location and standin.ipinfo.isp;
 * - the speed-test FTP server (Apache FtpServer): anonymous, a 10MB.zip made at start and a
 *   writable upload/.
 * startAll() also points the app's settings at them and at this machine for the pings.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalServers {
    private static boolean started;
    private static Map<String, String[]> ouiRegistry;

    public static synchronized void startAll() throws Exception {
        if (started) return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, ipInfo(exchange.getRemoteAddress()));
            }
        });
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, macVendor(exchange.getRequestURI().getPath()));
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("passwordpro.ipinfo.url", base + "/json");
        System.setProperty("passwordpro.macvendor.api", base + "/api/");
        System.setProperty("passwordpro.ftp.host", "127.0.0.1:" + startFtp());
        System.setProperty("passwordpro.ping.address", "127.0.0.1");
        System.setProperty("passwordpro.ping.host", "127.0.0.1");
        started = true;
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String ipInfo(InetSocketAddress caller) {
        Map<String, String> info = new HashMap<>();
        info.put("YourFuckingIPAddress", caller.getAddress().getHostAddress());
        info.put("YourFuckingHostname", caller.getAddress().getHostName());
        info.put("YourFuckingCountryCode", System.getProperty("standin.ipinfo.country", Locale.getDefault().getCountry()));
        info.put("YourFuckingLocation", System.getProperty("standin.ipinfo.location", "Local network"));
        info.put("YourFuckingISP", System.getProperty("standin.ipinfo.isp", "Local network"));
        return new JSONObject(info).toString();
    }

    /** Answers /api/{MAC}/json with the vendor of the MAC's first three bytes. */
    static String macVendor(String path) throws IOException {
        String[] parts = path.split("/");
        String hex = parts.length > 3 ? parts[2].replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT) : "";
        String[] entry = hex.length() >= 6 ? ouiRegistry().get(hex.substring(0, 6)) : null;
        Map<String, String> result = new HashMap<>();
        if (entry == null) {
            result.put("error", "no result");
        } else {
            result.put("company", entry[0]);
            result.put("address", entry[1]);
            result.put("mac_prefix", hex.substring(0, 6));
            // the address ends with the country code, often followed by a postal code
            String[] words = entry[1].split("\\s+");
            for (int i = words.length - 1; i >= 0; i--) {
                if (words[i].matches("[A-Z]{2}")) {
                    result.put("country", words[i]);
                    break;
                }
            }
        }
        return new JSONObject(Collections.singletonMap("result", new JSONObject(result))).toString();
    }

    /** Assignment to {Organization Name, Organization Address}, from the registry's CSV. */
    private static synchronized Map<String, String[]> ouiRegistry() throws IOException {
        if (ouiRegistry == null) {
            List<String> lines = Files.readAllLines(
                    Paths.get(System.getProperty("standin.oui.csv", "/usr/share/ieee-data/oui.csv")), StandardCharsets.UTF_8);
            Map<String, String[]> registry = new HashMap<>();
            for (String line : lines.subList(1, lines.size())) {
                // Registry,Assignment,Organization Name,Organization Address; quoted fields hold commas
                String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                if (fields.length < 4) continue;
                registry.put(fields[1].trim().toUpperCase(Locale.ROOT), new String[]{unquote(fields[2]), unquote(fields[3])});
            }
            ouiRegistry = registry;
        }
        return ouiRegistry;
    }

    private static String unquote(String field) {
        field = field.trim();
        if (field.length() > 1 && field.startsWith("\"") && field.endsWith("\""))
            field = field.substring(1, field.length() - 1).replace("\"\"", "\"").trim();
        return field;
    }

    /** Starts the FTP server and returns its port. */
    private static int startFtp() throws Exception {
        File home = Files.createTempDirectory("speedtest-ftp").toFile();
        new File(home, "upload").mkdir();
        try (RandomAccessFile file = new RandomAccessFile(new File(home, "10MB.zip"), "rw")) {
            file.setLength(10L * 1024 * 1024);
        }
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(home.getAbsolutePath());
        anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(anonymous);
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        FtpServer server = serverFactory.createServer();
        server.start();
        return serverFactory.getListener("default").getPort();
    }
}
