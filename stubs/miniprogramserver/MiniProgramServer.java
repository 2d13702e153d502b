/*
 * Stand-in for the mini-program store server, which can't be had. It runs on this machine
 * (127.0.0.1, a free port); the engine reaches it through the store's API-URL setting
 * (FinStoreConfig.apiServer = the base URL start() gives). It serves the applets a caller put in
 * (an id, a code id, a version and the package's zip bytes): the applet info of a QR code (code
 * id), of the gray-release lookup, of a version under review (runtime/app/<appId>/<sequence>, its ids in
 * its path signed with its query) and of the update check's batch lookup, plain under /api/v1/mop/
 * and encrypted under /api/v2/mop/ (AES, key = md5 of the SDK secret, with the request's uuid),
 * and the package of each version served; the info's group (organisation) is the one of the store's SDK key. Every call but the package downloads and the framework call (a GET the
 * engine sends unsigned, checked for its key only) must carry the store's SDK key and a valid sign (sha-256 of the sorted plain values of the body and
 * the secret); an unknown applet or a bad sign gets an error answer. The applet manager's calls
 * (runtime/manage/app-list, runtime/manage/ver-list) answer, for the user in the body's ext, the
 * applets that user manages and every version served of one of them. The domain-list call
 * (runtime/domain/app) answers the domain lists put in for the body's appId. The framework call
 * (runtime/latest-basic-pack, a GET) answers the framework package put in last, and serves it.
 */
package miniprogramserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class MiniProgramServer {

    private static final String PLAIN = "api/v1/mop/";
    private static final String ENCRYPTED = "api/v2/mop/";

    private final String sdkKey;
    private final String sdkSecret;
    private final Map<String, Applet> applets = Collections.synchronizedMap(new HashMap<String, Applet>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<Applet>> history = new HashMap<>();
    private final Map<String, List<String>> managers = new HashMap<>();
    private final Map<String, JSONObject> domains = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private volatile Applet framework;
    private ServerSocket socket;
    private String base;

    private static final class Applet {
        final String appId;
        final String codeId;
        final String version;
        final int sequence;
        final byte[] zip;

        Applet(String appId, String codeId, String version, int sequence, byte[] zip) {
            this.appId = appId;
            this.codeId = codeId;
            this.version = version;
            this.sequence = sequence;
            this.zip = zip;
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A server for the store with this SDK key and secret. */
    public MiniProgramServer(String sdkKey, String sdkSecret) {
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
    }

    /** Starts serving and returns the base URL, e.g. "http://127.0.0.1:40123" (the store's API server). */
    public synchronized String start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort();
        Thread thread = new Thread(this::serve, "mini-program-server");
        thread.setDaemon(true);
        thread.start();
        return base;
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /** Serves (or replaces) a version of an applet with its package. */
    public void putApplet(String appId, String codeId, String version, int sequence, byte[] zip) {
        Applet applet = new Applet(appId, codeId, version, sequence, zip);
        applets.put(appId, applet);
        synchronized (history) {
            if (!history.containsKey(appId)) {
                history.put(appId, new ArrayList<Applet>());
            }
            history.get(appId).add(0, applet);
        }
    }

    /** Serves (or replaces) the latest framework package. */
    public void putFramework(String version, int sequence, byte[] zip) {
        framework = new Applet("framework", "", version, sequence, zip);
    }

    /** Serves the applet's domain lists, e.g. {"service":{"request":["http://host"]}} (as AppRuntimeDomain is read). */
    public void putDomains(String appId, JSONObject lists) {
        domains.put(appId, lists);
    }

    /** Lets the user manage the applet (list it and its versions). */
    public void putManager(String userId, String appId) {
        synchronized (managers) {
            if (!managers.containsKey(userId)) {
                managers.put(userId, new ArrayList<String>());
            }
            managers.get(userId).add(appId);
        }
    }

    /** The paths asked for so far, in order. */
    public List<String> getPaths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // a closed socket ends the loop; a broken connection is dropped
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String target = requestLine.split(" ")[1];
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("^/+", "");
        paths.add(path);
        if (q >= 0 && requestLine.startsWith("GET ")) {
            // a GET's query values count as its body's
            JSONObject query = new JSONObject();
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
            }
            body = query.toString().getBytes(StandardCharsets.UTF_8);
            read = body.length;
        }

        Answer answer;
        try {
            answer = route(path, headers, new String(body, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer = error(500, "SERVER_ERROR", String.valueOf(e.getMessage()));
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + answer.status + " " + (answer.status == 200 ? "OK" : "Error") + "\r\nContent-Type: "
                + answer.type + "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(answer.body);
        out.flush();
    }

    private Answer route(String path, Map<String, String> headers, String body) throws Exception {
        boolean encrypted = path.startsWith(ENCRYPTED);
        if (!encrypted && !path.startsWith(PLAIN)) {
            return error(404, "NOT_FOUND", "not served: " + path);
        }
        String call = path.substring(PLAIN.length());
        if (call.startsWith("runtime/package/")) {
            // runtime/package/<appId>/<version>.zip
            String[] parts = call.split("/");
            Applet applet = parts.length == 4 ? version(parts[2], served -> parts[3].equals(served.version + ".zip")) : null;
            if (applet == null) {
                return error(404, "PACKAGE_NOT_FOUND", "no such package");
            }
            return new Answer(200, "application/zip", applet.zip);
        }
        if (call.startsWith("runtime/framework/")) {
            // runtime/framework/<version>.zip
            Applet pack = framework;
            if (pack == null || !call.equals("runtime/framework/" + pack.version + ".zip")) {
                return error(404, "PACKAGE_NOT_FOUND", "no such framework");
            }
            return new Answer(200, "application/zip", pack.zip);
        }
        if (!sdkKey.equals(headers.get("mop-sdk-key"))) {
            return error(403, "SDK_KEY_INVALID", "unknown SDK key");
        }
        JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (call.equals("runtime/latest-basic-pack")) {
            Applet pack = framework;
            if (pack == null) {
                return error(404, "FRAMEWORK_NOT_FOUND", "no framework");
            }
            JSONObject data = new JSONObject().put("version", pack.version).put("sequence", pack.sequence)
                    .put("downMd5", hex(MessageDigest.getInstance("MD5").digest(pack.zip)))
                    .put("downUrl", base + "/" + PLAIN + "runtime/framework/" + pack.version + ".zip");
            return new Answer(200, "application/json;charset=utf-8", new JSONObject().put("data", encrypted
                    ? new JSONObject().put("encryptedData", encrypt(new JSONObject().put("uuid", req.optString("uuid"))
                    .put("data", data).toString())) : data).toString().getBytes(StandardCharsets.UTF_8));
        }
        // a version under review (runtime/app/<appId>/<sequence>, a GET): its ids in its path are signed with its query
        String[] review = call.matches("runtime/app/[^/]+/\\d+") ? call.split("/") : null;
        if (review != null) {
            req.put("appId", review[2]).put("sequence", review[3]);
        }
        if (!sign(req).equals(req.optString("sign"))) {
            return error(401, "SIGN_INVALID", "the sign does not match");
        }
        if (call.equals("runtime/gray-release/app/batch")) {
            // the update check: the current version of each applet asked for that is served
            org.json.JSONArray asked = req.optJSONArray("appList");
            org.json.JSONArray list = new org.json.JSONArray();
            for (int i = 0; asked != null && i < asked.length(); i++) {
                Applet known = applets.get(asked.getJSONObject(i).optString("appId"));
                if (known != null) {
                    list.put(info(known));
                }
            }
            JSONObject data = new JSONObject().put("appList", list)
                    .put("frameworkInfo", new JSONObject().put("version", "1.0.0").put("sequence", 1));
            return new Answer(200, "application/json;charset=utf-8", new JSONObject().put("data", encrypted
                    ? new JSONObject().put("encryptedData", encrypt(new JSONObject().put("uuid", req.optString("uuid"))
                    .put("data", data).toString())) : data).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (call.startsWith("runtime/manage/")) {
            return manage(call, req);
        }
        if (call.equals("runtime/domain/app")) {
            JSONObject lists = domains.get(req.optString("appId"));
            return lists == null ? error(404, "DOMAIN_NOT_FOUND", "no domain lists") : new Answer(200,
                    "application/json;charset=utf-8", new JSONObject().put("data", lists).toString().getBytes(StandardCharsets.UTF_8));
        }
        Applet applet;
        if (call.equals("runtime/app/info")) {
            applet = byCode(req.optString("codeId"));
        } else if (review != null) {
            applet = version(review[2], served -> String.valueOf(served.sequence).equals(review[3]));
        } else if (call.equals("runtime/gray-release/app")) {
            applet = applets.get(req.optString("appId"));
        } else {
            return error(404, "NOT_FOUND", "not served: " + path);
        }
        if (applet == null) {
            return error(404, "APPLET_NOT_FOUND", "no such applet");
        }
        JSONObject data = info(applet);
        String hashcode = applet.version + "-" + data.getString("fileMd5");
        JSONObject answer = new JSONObject().put("hashcode", hashcode);
        // the device already holds this version: no data
        if (!hashcode.equals(headers.get("latest-hashcode"))) {
            answer.put("data", encrypted ? new JSONObject().put("encryptedData",
                    encrypt(new JSONObject().put("uuid", req.optString("uuid")).put("data", data).toString())) : data);
        }
        return new Answer(200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The applets the body's user manages (app-list), or the versions of one of them, newest first (ver-list). */
    private Answer manage(String call, JSONObject req) throws Exception {
        String userId = null;
        org.json.JSONArray ext = req.optJSONArray("ext");
        for (int i = 0; ext != null && i < ext.length(); i++) {
            if ("userId".equals(ext.getJSONObject(i).optString("key"))) {
                userId = ext.getJSONObject(i).optString("value");
            }
        }
        List<String> managed;
        synchronized (managers) {
            managed = managers.containsKey(userId) ? new ArrayList<>(managers.get(userId)) : new ArrayList<String>();
        }
        org.json.JSONArray list = new org.json.JSONArray();
        if (call.equals("runtime/manage/app-list")) {
            for (String appId : managed) {
                list.put(info(applets.get(appId)));
            }
        } else if (call.equals("runtime/manage/ver-list")) {
            String appId = req.optString("appId");
            if (!managed.contains(appId)) {
                return error(403, "NOT_MANAGER", "the user does not manage " + appId);
            }
            synchronized (history) {
                for (Applet version : history.get(appId)) {
                    list.put(new JSONObject().put("version", version.version).put("sequence", version.sequence));
                }
            }
        } else {
            return error(404, "NOT_FOUND", "not served: " + call);
        }
        return new Answer(200, "application/json;charset=utf-8",
                new JSONObject().put("data", new JSONObject().put("list", list)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The applet info of the served version, its package's md5 and URL computed here. */
    private JSONObject info(Applet applet) throws Exception {
        return new JSONObject()
                .put("appId", applet.appId)
                .put("codeId", applet.codeId)
                .put("name", applet.appId)
                .put("version", applet.version)
                .put("sequence", applet.sequence)
                .put("frameworkVersion", "1.0.0")
                .put("groupId", sdkKey)
                .put("fileMd5", hex(MessageDigest.getInstance("MD5").digest(applet.zip)))
                .put("url", base + "/" + PLAIN + "runtime/package/" + applet.appId + "/" + applet.version + ".zip");
    }

    /** The newest version served of the applet that matches, or null. */
    private Applet version(String appId, java.util.function.Predicate<Applet> match) {
        synchronized (history) {
            for (Applet served : history.getOrDefault(appId, Collections.<Applet>emptyList())) {
                if (match.test(served)) {
                    return served;
                }
            }
        }
        return null;
    }

    private Applet byCode(String codeId) {
        synchronized (applets) {
            for (Applet applet : applets.values()) {
                if (applet.codeId.equals(codeId)) {
                    return applet;
                }
            }
        }
        return null;
    }

    /** sha-256 (upper case hex) of the body's sorted plain "name=value" pairs and the secret. */
    private String sign(JSONObject req) throws Exception {
        List<String> params = new ArrayList<>();
        Iterator<String> keys = req.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = req.get(key);
            if (!"sign".equals(key) && !(value instanceof JSONObject) && !(value instanceof org.json.JSONArray)
                    && value != JSONObject.NULL) {
                params.add(key + "=" + value);
            }
        }
        Collections.sort(params);
        String text = String.join("&", params) + "&secret=" + sdkSecret;
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.getDefault());
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(sdkSecret.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Answer error(int status, String code, String message) {
        try {
            return new Answer(status, "application/json;charset=utf-8", new JSONObject().put("error", code)
                    .put("errorMsg", message).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
