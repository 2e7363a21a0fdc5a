// Stand-in for the two backends the app talks to (the car-rental "MobileApi" and the bike-sharing
// API), which can't be had here: one in-memory server on the JDK's HTTP server, seeded from
// seed.json beside this file. Start it alone with: java stubserver.StubServer [port]
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private final HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Accounts shared by both APIs, by phone: at least "phone", "password", "name". */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final java.util.Random random = new java.util.Random();
    public final CarApi car;
    public final BikeApi bike;

    private StubServer(HttpServer http, JsonObject seed) {
        this.http = http;
        seed.getAsJsonArray("accounts").forEach(a -> accounts.put(a.getAsJsonObject().get("phone").getAsString(), a.getAsJsonObject()));
        this.car = new CarApi(seed.getAsJsonObject("car"), this);
        this.bike = new BikeApi(seed.getAsJsonObject("bike"), this);
        http.createContext("/mobileapi/", car);
        http.createContext("/mobilebikeapi/", bike);
        http.createContext("/files/", this::serveFile);
        http.createContext("/mobileapi/files/", this::serveFile);
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static StubServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JsonObject seed;
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        StubServer server = new StubServer(http, seed);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A new token for this phone's session; tokens of both APIs are one set. */
    public String newToken(String phone) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** The account a token belongs to, or null when the token is unknown or blank. */
    public JsonObject accountOf(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    public void logout(String token) {
        if (token != null) tokens.remove(token);
    }

    /** Makes a 6-digit SMS code for the phone and prints it to the log (the SMS gateway's part). */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        return code;
    }

    /** True once for the code last sent to the phone. */
    public boolean checkSms(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Keeps an uploaded file; it is served back at baseUrl() + "/files/" + the name returned (and under /mobileapi/files/). */
    public String storeFile(String fileName, byte[] data) {
        String name = files.size() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return name;
    }

    private void serveFile(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = files.get(path.substring(path.indexOf("/files/") + "/files/".length()));
        ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        if (data != null) ex.getResponseBody().write(data);
        ex.close();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + server.baseUrl());
    }
}
