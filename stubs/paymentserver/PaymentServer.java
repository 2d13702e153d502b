/*
 * Stand-in for the wallet's payment server (api.wallet.example), which can't be had. It runs on
 * this machine (127.0.0.1, a port chosen once per process); the payment HTTP layer reaches it when the system property
 * "norlatix.api.host" (BaseConfig.apiHost()) is set to its base URL. It serves the paths that the
 * wallet, checkout and card jobs call: this file the HTTP side, the device, the host list and the
 * cashier's trades; Wallet the wallet's own paths (processes, pay password, cards, trades and their
 * records, balance, fingerprint, eID). A trade is never paid through it (pay answers that the
 * payment waits, and queries answer WAIT_PAY) unless the caller's own markPaid says so. Paths it
 * doesn't serve answer with an error code. Each layer gets the encoding it asks for: a request whose
 * values come encrypted with the user's key (the wallet's layer) gets its answer so, a plain one
 * (the cashier's layer, eID) a plain answer. The cashier's trades (api/v5/trade/...) are made from
 * the order the caller sends (its merchantName, productName, totalFee, and timeoutExpress: the seconds
 * it may be paid in, after which its pay is refused) and offer two channels, with the tips a run puts in
 * (cashierTip);
 * paying one hands back the channel's pay info, in the form its client parses (Alipay: the signed
 * app-pay order string; WeChat: the signed JSON of appid, partnerid, prepayid, package, noncestr,
 * timestamp and sign), and the query URL, which answers WAIT_PAY unless markPaid was called. Code
 * pay (Wallet): a shop's scan of a user's pay code (codeScanned) makes a trade that the code-pay
 * steps confirm and query. One-click binding: a partner's key (oneClickKey) names a card and its holder for
 * the partner's signed links, and bank/oneClick is the bank's page (HTML) that the bind's sign sends the user to;
 * FaceV2's liveness processes (face/...) are served with the eID paths.
 */
package paymentserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.norlatix.common.data.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentServer {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NOT_SERVED = 1000001;
    public static final int CODE_UNKNOWN_TRADE = 2010006;
    public static final int CODE_BAD_ORDER = 2010001;
    public static final int CODE_NOT_SIGNED_IN = 1000002;
    public static final int CODE_EID_NOT_FOUND = 200001;
    /** The channels the cashier's trades offer. */
    public static final String[] CASHIER_CHANNELS = {"ALIPAY", "WEIXINPAY"};
    /** The merchant's app ids at the channels (WeChat open platform, Alipay open platform). */
    public static final String WEIXIN_APP_ID = "wx5a2b6c7d8e9f0a1b";
    public static final String ALIPAY_APP_ID = "2021000000000001";

    private final Wallet wallet = new Wallet();
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Trade> cashierTrades = Collections.synchronizedMap(new HashMap<String, Trade>());
    /** The cashier channels' tips (their rows' FAQ), by channel. */
    private final Map<String, String> cashierTips = Collections.synchronizedMap(new HashMap<String, String>());
    /** The merchant's keys at the channels: WeChat's API key (MD5 signs), Alipay's RSA2 key pair. */
    private final String weixinKey = UUID.randomUUID().toString().replace("-", "");
    private java.security.KeyPair alipayKeys;
    private ServerSocket socket;
    private Thread thread;

    private static final class Trade {
        final String tradeId;
        final long amount;
        final String subject;
        volatile boolean paid;
        volatile long payBy = Long.MAX_VALUE;

        Trade(String tradeId, long amount, String subject) {
            this.tradeId = tradeId;
            this.amount = amount;
            this.subject = subject;
        }
    }

    /** The port of this process's server: like a real server's, its address stays the same (clients keep it). */
    private static int port;
    /** The key the user's account shares with the server (passport issues it with the service token). */
    private volatile String security;

    /** Starts serving and returns the base URL, e.g. "http://127.0.0.1:40123/". */
    public synchronized String start() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        port = socket.getLocalPort();
        thread = new Thread(this::serve, "payment-server");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /** The signed-in user's security key: the form values come encrypted with it, and the answers go back so. */
    public void setSecurity(String security) {
        this.security = security;
    }

    /** The paths asked for so far, in order. */
    public List<String> getPaths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    /** The tip that the cashier's trades give with this channel (its row's FAQ shows it). */
    public void cashierTip(String channel, String tip) {
        cashierTips.put(channel, tip);
    }

    /** The caller's own word that the trade of this process (or this cashier trade id) is paid. */
    public void markPaid(String processId) {
        Wallet.Trade walletTrade = wallet.tradeOf(processId);
        Trade trade = cashierTrades.get(processId);
        if (walletTrade != null) {
            wallet.paid(walletTrade);
        } else if (trade != null) {
            trade.paid = true;
        }
    }

    /** A shop's scan of the user's pay code (authCode): a code-pay trade of this amount, found by the code's context query. */
    public void codeScanned(String userId, String authCode, String summary, long amount) {
        wallet.codeScanned(userId, authCode, summary, amount);
    }

    /** Gives the user a coupon of this value (in cents), which the counter's trades offer with the user's cards. */
    public void coupon(String userId, String couponId, String name, long value) throws JSONException {
        wallet.coupon(userId, couponId, name, value);
    }

    /** The SMS code last sent to this phone (what its owner reads there), or null. */
    public String smsTo(String mobileNo) {
        return wallet.smsTo(mobileNo);
    }

    /**
     * A partner's one-click key for this card (its phone) and its holder: gives the bind key that the partner's
     * links carry, with its sign (hex HMAC-SHA256 of the bind key under the partner's key).
     */
    public String oneClickKey(String partnerKey, String cardNo, String mobileNo, String realName, String idCard) {
        return wallet.oneClickKey(partnerKey, cardNo, mobileNo, realName, idCard);
    }

    private void serve() {
        while (!socket.isClosed()) {
            // Each connection serves one request and is then closed, and the answer says
            // "Connection: close". HTTP/1.1 would otherwise keep the connection open for further
            // requests.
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
        // Only a body with a Content-Length is read. A chunked body, which HTTP/1.1 also allows,
        // is never read, so its values never reach the routes.
        int length = 0;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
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
        Map<String, String> params = parseForm(q < 0 ? "" : target.substring(q + 1));
        params.remove("signature");
        params.putAll(parseForm(new String(body, 0, read, StandardCharsets.UTF_8)));
        // the wallet's layer encrypts every value it sends (the signature aside) and wants its answer so
        String key = security;
        Map<String, String> plain = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = key == null ? null : CryptoUtils.decrypt(param.getValue(), key);
            if (value != null) {
                plain.put(param.getKey(), value);
            }
        }
        boolean encrypted = !params.isEmpty() && plain.size() == params.size();
        if (encrypted) {
            params = plain;
        }
        paths.add(path);

        String base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        // the bank's own page of a one-click bind is a web page; every other path answers JSON
        String page = "bank/oneClick".equals(path) ? wallet.bankPage(params.get("processId")) : null;
        String json = page != null ? page : route(path, params, base).toString();
        byte[] answer = (encrypted ? CryptoUtils.encrypt(json, key) : json).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (page != null ? "text/html" : "application/json")
                + ";charset=utf-8\r\nContent-Length: "
                + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private JSONObject route(String path, Map<String, String> params, String base) {
        try {
            switch (path) {
                case "api/device":
                    return ok().put("deviceId", "device-" + Integer.toHexString(String.valueOf(params.get("userId")).hashCode()));
                case "host":
                    return new JSONObject().put("apiHost", base).put("webHost", base);
                case "api/v4/trade/create":
                case "api/v4/trade/qrpay": {
                    JSONObject order = path.endsWith("qrpay") ? qrOrderOf(params.get("qrPayUrl")) : orderOf(params.get("order"));
                    return order == null ? error(CODE_BAD_ORDER, "invalid order") : wallet.createTrade(params.get("processId"), order);
                }
                case "api/trade/pay/query": {
                    Wallet.Trade trade = wallet.tradeOf(params.get("processId"));
                    if (trade == null) {
                        return error(CODE_UNKNOWN_TRADE, "unknown trade");
                    }
                    JSONObject answer = ok().put("tradeStatus", status(trade.paid));
                    if (trade.paid) {
                        answer.put("result", "paid").put("actualPayAmount", trade.amount);
                    }
                    return answer;
                }
                case "api/v5/trade/create": {
                    JSONObject order = orderOf(params.get("order"));
                    if (order == null) {
                        return error(CODE_BAD_ORDER, "invalid order");
                    }
                    Trade trade = new Trade(UUID.randomUUID().toString(), order.optLong("totalFee", 0),
                            order.optString("productName", order.optString("orderId", "")));
                    long timeout = order.optLong("timeoutExpress", 0);
                    if (timeout > 0) {
                        trade.payBy = System.currentTimeMillis() + timeout * 1000;
                    }
                    cashierTrades.put(trade.tradeId, trade);
                    org.json.JSONArray payTypes = new org.json.JSONArray();
                    for (int i = 0; i < CASHIER_CHANNELS.length; i++) {
                        // the charge type names the channel when the trade is paid
                        payTypes.put(new JSONObject().put("payName", CASHIER_CHANNELS[i]).put("payTitle", CASHIER_CHANNELS[i])
                                .put("payIconUrl", "").put("payType", 1).put("chargeType", i + 1).putOpt("payTipExt", cashierTips.get(CASHIER_CHANNELS[i])));
                    }
                    return ok().put("tradeId", trade.tradeId).put("totalFee", trade.amount)
                            .put("merchantName", order.optString("merchantName", ""))
                            .put("productName", order.optString("productName", order.optString("orderId", "")))
                            .put("deviceId", "device-" + Integer.toHexString(String.valueOf(params.get("userId")).hashCode()))
                            .put("payTypes", payTypes).putOpt("remainingTime", timeout > 0 ? timeout : null);
                }
                case "api/v5/trade/pay": {
                    Trade trade = cashierTrades.get(params.get("tradeId"));
                    if (trade == null) {
                        return error(CODE_UNKNOWN_TRADE, "unknown trade");
                    }
                    int chargeType;
                    try {
                        chargeType = Integer.parseInt(String.valueOf(params.get("chargeType")));
                    } catch (NumberFormatException e) {
                        chargeType = 0;
                    }
                    if (chargeType < 1 || chargeType > CASHIER_CHANNELS.length) {
                        return error(CODE_BAD_ORDER, "unknown channel");
                    }
                    if (System.currentTimeMillis() > trade.payBy) {
                        return error(CODE_BAD_ORDER, "trade expired");
                    }
                    return ok().put("payName", CASHIER_CHANNELS[chargeType - 1])
                            .put("payInfo", chargeType == 1 ? alipayOrder(trade) : weixinOrder(trade))
                            .put("tradeQueryUrl", base + "api/v5/trade/query?tradeId=" + trade.tradeId);
                }
                case "api/v5/trade/query": {
                    Trade trade = cashierTrades.get(params.get("tradeId"));
                    return trade == null ? error(CODE_UNKNOWN_TRADE, "unknown trade")
                            : ok().put("tradeStatus", status(trade.paid));
                }
                default:
                    return wallet.route(path, params, base);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's pay request for the trade: a new prepay id, signed with the merchant's API key (MD5 of the sorted fields). */
    private String weixinOrder(Trade trade) throws JSONException {
        java.util.TreeMap<String, String> fields = new java.util.TreeMap<>();
        fields.put("appid", WEIXIN_APP_ID);
        fields.put("partnerid", "1900000109");
        fields.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                    .digest(signed.append("key=").append(weixinKey).toString().getBytes(StandardCharsets.UTF_8));
            fields.put("sign", String.format("%032X", new java.math.BigInteger(1, md5)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return new JSONObject(fields).toString();
    }

    /** Alipay's app-pay order string for the trade, signed RSA2 with the merchant's key (sorted fields, values URL-encoded). */
    private synchronized String alipayOrder(Trade trade) throws JSONException {
        java.util.TreeMap<String, String> fields = new java.util.TreeMap<>();
        fields.put("app_id", ALIPAY_APP_ID);
        fields.put("biz_content", new JSONObject().put("out_trade_no", trade.tradeId).put("subject", trade.subject)
                .put("total_amount", String.format(java.util.Locale.US, "%.2f", trade.amount / 100.0))
                .put("product_code", "QUICK_MSECURITY_PAY").toString());
        fields.put("charset", "utf-8");
        fields.put("format", "json");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        fields.put("version", "1.0");
        StringBuilder signed = new StringBuilder();
        StringBuilder order = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
                order.append(field.getKey()).append('=').append(java.net.URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
            }
            if (alipayKeys == null) {
                java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                alipayKeys = generator.generateKeyPair();
            }
            java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
            signer.initSign(alipayKeys.getPrivate());
            signer.update(signed.toString().getBytes(StandardCharsets.UTF_8));
            return order.append("sign=").append(java.net.URLEncoder.encode(
                    java.util.Base64.getEncoder().encodeToString(signer.sign()), "UTF-8")).toString();
        } catch (java.io.UnsupportedEncodingException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String status(boolean paid) {
        return paid ? "TRADE_SUCCESS" : "WAIT_PAY";
    }

    /** The order the caller sends (orderId, title or productName, totalFee in cents), or null when it isn't one. */
    static JSONObject orderOf(String order) {
        try {
            return order == null ? null : new JSONObject(order);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A scanned pay code's order: the code after /qrpay/ is its id and title; its totalFee parameter, if any, its amount. */
    private static JSONObject qrOrderOf(String qrPayUrl) throws JSONException {
        int at = qrPayUrl == null ? -1 : qrPayUrl.indexOf("/qrpay/");
        if (at < 0) {
            return null;
        }
        String code = qrPayUrl.substring(at + "/qrpay/".length()).split("[?#]")[0];
        Map<String, String> query = parseForm(qrPayUrl.contains("?") ? qrPayUrl.substring(qrPayUrl.indexOf('?') + 1) : "");
        long totalFee;
        try {
            totalFee = Long.parseLong(query.get("totalFee"));
        } catch (NumberFormatException e) {
            totalFee = 0;
        }
        return new JSONObject().put("orderId", code).put("title", code).put("totalFee", totalFee);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("errcode", CODE_SUCCESS).put("errDesc", "");
    }

    static JSONObject error(int code, String desc) throws JSONException {
        return new JSONObject().put("errcode", code).put("errDesc", desc);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
