/*
 * Stand-in for the app's own server (UrlConstants.API_BASE_URL, api.finance.example) and its
 * certification server (CertConstants.baseUrl), which can't be had. It runs on this machine
 * (127.0.0.1, a port chosen once per process); the app reaches both when the system property
 * "mifi.api.host", read where those base URLs are resolved, is its base URL. It serves the paths
 * the app's jobs call, from what a run puts in: the scan white list, the agreement notice (due
 * until the user agrees to its version), the app release, hot patch and web-resource package
 * offered (the patch and package files under files/), the credit authorizations and their upload
 * progress, the benefits-notification settings (a get answers what was set), the function
 * catalogue, the videos and their likes, the ID-card sign (an HMAC of the partner and log id
 * under the server's own key), and the face-verification process of the partners put in
 * (permission, route to the liveness detector, commit). Other paths answer 404.
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {
    /** The certification server's success code (CertResponse); the API's is code 0 with success true. */
    private static final int CERT_OK = 200;
    private static final int CERT_REFUSED = 403;

    /** The port of this process's server: like a real server's, its address stays the same (clients keep it). */
    private static int port;
    private ServerSocket socket;
    private final byte[] signKey = new byte[32];
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> whiteList = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JSONObject agreement;
    private String agreedVersion;
    private JSONObject release;
    private JSONObject patch;
    private JSONObject archive;
    private final Set<Integer> authorizedTypes = new HashSet<>();
    private final Map<Integer, Long> progress = new HashMap<>();
    private JSONObject userSetting = new JSONObject();
    private final JSONArray categories = new JSONArray();
    private final Map<String, String> videos = new HashMap<>();
    private final Set<String> liked = new HashSet<>();
    /** Partner id -> {permitted actions, actions to pass}; process id -> partner id. */
    private final Map<String, int[]> partners = new HashMap<>();
    private final Map<String, String> processes = new HashMap<>();

    /** Starts serving and returns the base URL, e.g. "http://127.0.0.1:40123/". */
    public synchronized String start() throws IOException {
        new SecureRandom().nextBytes(signKey);
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        port = socket.getLocalPort();
        Thread thread = new Thread(this::serve, "app-server");
        thread.setDaemon(true);
        thread.start();
        return base();
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private String base() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** The paths asked for so far, in order. */
    public List<String> getPaths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public synchronized void addWhiteListPrefix(String prefix) {
        whiteList.add(prefix);
    }

    /** A new version of the agreements: its notice is due until the user agrees to this version. */
    public synchronized void publishAgreement(String name, String version, String url, String notice) throws JSONException {
        agreement = new JSONObject().put("extraInfo", notice).put("version", version).put("privacyProtocolConfigs",
                new JSONArray().put(new JSONObject().put("id", name).put("protocolName", name)
                        .put("protocolVersion", version).put("protocolUrl", url)));
    }

    public synchronized String agreedVersion() {
        return agreedVersion;
    }

    /** A release of the app (its download page), offered to clients of an older version code. */
    public synchronized void publishRelease(int versionCode, String versionName, String url, String description,
                                            boolean force) throws JSONException {
        release = new JSONObject().put("versionCode", versionCode).put("versionName", versionName).put("url", url)
                .put("description", description).put("force", force);
    }

    /** A hot patch (its file), offered to every client. */
    public synchronized void publishPatch(int patchId, byte[] apk, String notifyMsg) throws JSONException {
        patch = new JSONObject().put("patchId", patchId).put("notifyMsg", notifyMsg).put("md5", md5(apk))
                .put("url", base() + "files/" + put("patch-" + patchId + ".apk", apk));
    }

    /** A web-resource package (zip), offered to clients whose package is older. */
    public synchronized void publishArchive(byte[] zip) throws JSONException {
        long timestamp = System.currentTimeMillis();
        archive = new JSONObject().put("timestamp", timestamp).put("md5", md5(zip))
                .put("url", base() + "files/" + put("archive-" + timestamp + ".zip", zip));
    }

    /** The user authorizes the upload of one personal-data type. */
    public synchronized void authorize(int type) {
        authorizedTypes.add(type);
    }

    public synchronized void addFunction(String categoryId, String categoryName, String id, String name) throws JSONException {
        JSONObject category = null;
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(categoryId)) {
                category = categories.getJSONObject(i);
            }
        }
        if (category == null) {
            category = new JSONObject().put("id", categoryId).put("name", categoryName).put("items", new JSONArray());
            categories.put(category);
        }
        category.getJSONArray("items").put(new JSONObject().put("id", id).put("name", name));
    }

    /** A video and the address it plays from. */
    public synchronized void addVideo(String videoId, String address) {
        videos.put(videoId, address);
    }

    public synchronized boolean isLiked(String videoId) {
        return liked.contains(videoId);
    }

    /** A partner of the face verification and the liveness actions its processes ask for. */
    public synchronized void addPartner(String partnerId, int permitActions, int passActions) {
        partners.put(partnerId, new int[]{permitActions, passActions});
    }

    private String put(String name, byte[] content) {
        files.put(name, content);
        return name;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | JSONException | RuntimeException e) {
                // a closed socket ends the loop; a broken request is dropped
            }
        }
    }

    private void handle(Socket client) throws IOException, JSONException {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        int length = 0;
        String type = "";
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            String name = colon > 0 ? header.substring(0, colon).trim() : "";
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            } else if (name.equalsIgnoreCase("Content-Type")) {
                type = header.substring(colon + 1).trim();
            }
        }
        byte[] body = new byte[length];
        for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) >= 0; read += n) {
            // reads the whole body
        }
        String target = requestLine.split(" ")[1];
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("^/+", "");
        Map<String, String> params = parseForm(q < 0 ? "" : target.substring(q + 1));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split > 0 && name > 0 && name < split) {
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            part.substring(split + 4, Math.max(split + 4, part.length() - 2)));
                }
            }
        } else {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        paths.add(path);
        byte[] file;
        synchronized (this) {
            file = path.startsWith("files/") ? files.get(path.substring(6)) : null;
        }
        Object answer = file != null ? file : route(path, params);
        byte[] content = answer instanceof byte[] ? (byte[]) answer
                : answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
                + (file != null ? "application/octet-stream" : "application/json;charset=utf-8")
                + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(content);
        out.flush();
    }

    private synchronized JSONObject route(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "jr/api/domain/v1/queryWhiteList":
                return ok(new JSONArray(whiteList));
            case "v1/agreement/notice/v3":
                if (agreement == null) {
                    return ok(new JSONObject().put("updateFlag", false));
                }
                return ok(new JSONObject(agreement.toString())
                        .put("updateFlag", !agreement.getString("version").equals(agreedVersion)));
            case "v1/agreement/agree/v3":
                agreedVersion = agreement != null ? agreement.getString("version") : null;
                return ok(null);
            case "jr/api/appUpdate/check":
                return ok(release != null && release.getInt("versionCode") > number(params.get("versionCode"))
                        ? release : null);
            case "jr/api/hotUpdate/info":
                return ok(patch);
            case "v1/appResource/getUpdateInfo":
                return ok(archive != null && archive.getLong("timestamp") > number(params.get("timestamp"))
                        ? archive : null);
            case "credit/user/authorization/list":
                return ok(new JSONObject().put("types", new JSONArray(authorizedTypes)));
            case "credit/user/authorization/progress": {
                Long done = progress.get((int) number(params.get("type")));
                return ok(done != null ? done : 0L);
            }
            case "credit/user/authorization/upload": {
                int dataType = (int) number(params.get("type"));
                if (!authorizedTypes.contains(dataType)) {
                    return error(403, "type " + dataType + " not authorized");
                }
                progress.put(dataType, number(params.get("progress")));
                return ok(true);
            }
            case "jr/api/userSetting/set":
                userSetting = new JSONObject(params.get("userSetting"));
                return ok(userSetting);
            case "jr/api/userSetting/get":
                return ok(userSetting);
            case "jr/api/function/catalog":
                return ok(new JSONObject().put("categories", categories));
            case "jr/api/video/verify": {
                String address = videos.get(params.get("vid"));
                return address != null ? ok(new JSONObject().put("result", address)) : error(404, "no such video");
            }
            case "jr/api/video/review": {
                String vid = params.get("vid");
                if (!videos.containsKey(vid)) {
                    return error(404, "no such video");
                }
                if (Boolean.parseBoolean(params.get("like"))) {
                    liked.add(vid);
                } else {
                    liked.remove(vid);
                }
                return ok(null);
            }
            case "jr/identity/sign": {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                return ok(new JSONObject().put("timeStamp", timeStamp)
                        .put("sign", sign(params.get("partnerId") + "|" + params.get("logId") + "|" + timeStamp)));
            }
            case "face/v2/getPermissionSDK":
            case "face/v3/getPermissionSDK": {
                String partnerId = params.get("partnerId");
                if (!partners.containsKey(partnerId) || empty(params.get("pass")) || empty(params.get("data"))) {
                    return cert(CERT_REFUSED, "no permission", partnerId, null);
                }
                String processId = UUID.randomUUID().toString();
                processes.put(processId, partnerId);
                return cert(CERT_OK, null, partnerId, processId);
            }
            case "face/getRouteSDK":
            case "face/v3/getRouteSDK": {
                String partnerId = processes.get(params.get("processId"));
                if (partnerId == null || !partnerId.equals(params.get("partnerId"))) {
                    return cert(CERT_REFUSED, "unknown process", params.get("partnerId"), null);
                }
                int[] actions = partners.get(partnerId);
                // data source 1: the app's liveness detector
                return cert(CERT_OK, null, partnerId, params.get("processId")).put("dataSource", 1)
                        .put("sdkConf", new JSONObject().put("permitActionNum", actions[0]).put("passActionNum", actions[1]));
            }
            case "face/v2/commitSDK":
            case "face/v3/commitSDK": {
                String processId = params.get("processId");
                String partnerId = processes.remove(processId);
                if (partnerId == null || !partnerId.equals(params.get("partnerId"))) {
                    return cert(CERT_REFUSED, "unknown process", params.get("partnerId"), null);
                }
                return cert(CERT_OK, null, partnerId, processId).put("sign", sign(partnerId + "|" + processId));
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(Object value) throws JSONException {
        return new JSONObject().put("code", 0).put("success", true).put("value", value == null ? JSONObject.NULL : value);
    }

    private static JSONObject error(int code, String error) throws JSONException {
        return new JSONObject().put("code", code).put("success", false).put("error", error);
    }

    private static JSONObject cert(int code, String desc, String partnerId, String processId) throws JSONException {
        return new JSONObject().put("errCode", code).putOpt("errDesc", desc).putOpt("partnerId", partnerId)
                .putOpt("processId", processId);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] content) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(content));
        } catch (java.security.GeneralSecurityException e) {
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

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
