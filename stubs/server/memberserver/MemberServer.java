/*
 * Stand-in for the two servers the app calls that can't be had here: the member API at
 * ApiUtils.BASE_URL (qryCust, qryPoint, setLocation) and the platform's privacy_policy address.
 * It serves both over HTTPS on port 443 of this machine; the JVM's hosts file (stubs/server/hosts)
 * points their names here and its trust store (target/stub-tls.p12, made by the build) holds the
 * key. Members come from stubs/server/members.json. A member holds a Taiwan (C_NO) and a Japan
 * (C_NO_JP) number and answers with the one of its LOCATION. Signing in is the web login page's
 * part: POST signIn {"K": app id, "C_NO": either number} binds an app id to that member.
 */
package memberserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MemberServer {
    /**
     * The pattern allows one or more leading slashes, so "//en/privacy_policy" is served, and
     * matches() rejects any path with more after it.
     */
    private static final Pattern POLICY = Pattern.compile("/+(twn|en|jpn)/privacy_policy");

    private final JsonArray members;
    private final JsonObject privacyPolicy;
    /**
     * Maps app id to the very member object held in members, so a setLocation change shows in
     * every later reply for that member.
     */
    private final Map<String, JsonObject> signedIn = new HashMap<>();
    private final HttpsServer server;

    private MemberServer() throws Exception {
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/server/members.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        members = data.getAsJsonArray("members");
        privacyPolicy = data.getAsJsonObject("privacy_policy");

        // One password both opens the PKCS12 store and unlocks its key, and the constructor throws
        // if the property is unset.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Without trust managers the server never asks for or checks client certificates.
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path reaches handle, which answers 404 to anything it does not know.
        server.createContext("/", this::handle);
        server.start();
    }

    public static MemberServer start() throws Exception {
        return new MemberServer();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized so that signedIn and the shared member objects are never changed by two
     * requests at once.
     */
    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        // As sent: "//en/privacy_policy" would read as a host name "en" to URI.getPath.
        String path = exchange.getRequestURI().toString().replaceFirst("\\?.*", "");
        JsonObject answer = null;
        // The policy is served for any request method.
        if (POLICY.matcher(path).matches()) {
            answer = privacyPolicy;
        } else if (path.startsWith("/ws/app/") && exchange.getRequestMethod().equals("POST")) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Every /ws/app/ request needs a K, and a body without one throws before any answer is
            // sent.
            String appId = body.get("K").getAsString();
            // Looked up before the switch, so every action except signIn answers as the member
            // this app id was last bound to, or with Code 4.
            JsonObject member = signedIn.get(appId);
            switch (path.substring("/ws/app/".length())) {
                case "signIn":
                    member = find(body.get("C_NO").getAsString());
                    // An unknown number leaves any earlier binding in place, yet this reply still
                    // gives Code 4.
                    if (member != null) signedIn.put(appId, member);
                    answer = reply(member, "");
                    break;
                case "qryCust":
                    // qryCust leaves out POINT_LY and qryPoint leaves out Name; everything else in
                    // the record is returned.
                    answer = reply(member, "POINT_LY");
                    break;
                case "qryPoint":
                    answer = reply(member, "Name");
                    break;
                case "setLocation":
                    // The new LOCATION is written into the stored member, so it lasts until the
                    // server is restarted and members.json is read again.
                    if (member != null) member.add("LOCATION", body.get("LOCATION"));
                    answer = reply(member, "");
                    break;
                default:
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Passing −1 sends no body, so a 404 has empty content even though the JSON Content-Type
        // is set.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject find(String number) {
        for (JsonElement element : members) {
            JsonObject member = element.getAsJsonObject();
            // Both numbers must be present on every member, and when numbers repeat, the first
            // matching member in file order wins.
            if (number.equals(member.get("C_NO").getAsString())
                    || number.equals(member.get("C_NO_JP").getAsString())) {
                return member;
            }
        }
        return null;
    }

    /**
     * Code 0 with the member as seen from its location, less the field the query leaves out; Code
     * 4 for an app id that is signed in as no member.
     */
    private static JsonObject reply(JsonObject member, String leftOut) {
        JsonObject answer = new JsonObject();
        if (member == null) {
            answer.addProperty("Code", 4);
            answer.addProperty("Message", "not signed in");
            return answer;
        }
        // Works on a copy, so the removal and blanking below never change the stored member.
        JsonObject data = member.deepCopy();
        data.remove(leftOut);
        // Blanks the number of the other country: with LOCATION "JPN" C_NO becomes "", and with
        // any other value, for example "TWN", C_NO_JP becomes "".
        data.addProperty(member.get("LOCATION").getAsString().equals("JPN") ? "C_NO" : "C_NO_JP", "");
        answer.addProperty("Code", 0);
        answer.addProperty("Message", "OK");
        answer.add("Data", data);
        return answer;
    }
}
