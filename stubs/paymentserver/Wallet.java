/*
 * Part of the stand-in for the wallet's payment server (see PaymentServer): the wallet's own paths,
 * answered from what a run puts in. It keeps, per signed-in user (the requests' userId), the pay
 * password set through it, the cards bound through it, the user's identity and phone as entered
 * when a card was bound, the balance, the trades made through it (the trade records), the
 * fingerprint bound and the eIDs opened. Each process started gets its own RSA key, with which the
 * client encrypts the pay password for that process. A fingerprint binds in a process whose pay
 * password was checked, signed by the key its device registered; a fingerprint pay is signed by
 * the key bound. A bind sends an SMS code to the phone the user
 * entered (smsTo reads it, as the user reads the phone). Code pay: a shop's scan of a user's pay code
 * (codeScanned) makes a trade in a process of its own; paying it by card asks for an SMS code sent to
 * the card's phone; so does the counter's card payment of an order above an amount of its own (3000006).
 * The counter's other payments by a bound credit card ask for the card's CVV2 and expiry date as it was bound (3000003).
 * A forgotten pay password is found back with a bound card (its number checked)
 * and a partner's auto-pay chooses a bound card. An instalment is chosen with a bound credit card
 * or a card to bind. A partner's one-click key names a card and its holder: its
 * signed link fetches them, and its bank binds the card after the pay password (and, for a user not yet
 * verified, the liveness check) from the bank's page, whose button returns to the wallet. Trades stay unpaid unless markPaid says so.
 * A recharge takes at most a once-limit of the server's own, which the recharge's pay-type list names with its hint.
 * A user's coupons (coupon) are offered on the counter's trades, each usable with the bound cards; a pay that sends one
 * takes its value off the trade's amount and uses it up.
 */
package paymentserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Wallet {
    static final int PASS_ERROR = 2010003;
    static final int SMS_ERROR = 2010002;
    static final int NEED_PASS = 3000004;
    static final int CARD_SMS = 3000002;
    static final int COUNTER_SMS = 3000006;
    /** The counter asks a card's payment of an order above this amount (in cents) for an SMS code. */
    static final long COUNTER_SMS_LIMIT = 50000;
    /** The counter asks a bound credit card's payment that the SMS rule leaves for the card's CVV2 and expiry date. */
    static final int COUNTER_CVV2 = 3000003;
    /** Code pay confirms trades up to this amount (in cents) without the pay password. */
    static final long PASSWORD_FREE_LIMIT = 20000;
    /** A recharge takes at most this amount (in cents) at a time. */
    static final long RECHARGE_ONCE_LIMIT = 500000;
    private static final int PASS_TRIES = 5;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Process> processes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    /** Code pay: the shops' scans of users' pay codes, by auth code, each a process with its trade. */
    private final Map<String, Process> scanned = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The partners' one-click keys, by bind key: a card and its holder that a partner's link binds. */
    private final Map<String, OneClick> oneClicks = new HashMap<>();
    /** The key this server signs its liveness parameters with. */
    private final String faceKey = UUID.randomUUID().toString();
    private String base;

    static final class Card {
        final String bindId = UUID.randomUUID().toString();
        String cardNo;
        String bankName;
        int cardType;
        String mobileNo;
        /** A credit card's CVV2 and expiry date (validMonth, validYear) as the bind's check took them. */
        String cvv2;
        String validMonth;
        String validYear;
    }

    static final class Trade {
        final String tradeId = UUID.randomUUID().toString();
        final String kind;
        final String title;
        long amount;
        final long time = System.currentTimeMillis();
        final User user;
        User payee;
        String payType;
        String bindId;
        volatile boolean paid;

        Trade(String kind, String title, long amount, User user) {
            this.kind = kind;
            this.title = title;
            this.amount = amount;
            this.user = user;
        }
    }

    private static final class User {
        final String userId;
        String payPass;
        int passErrors;
        String realName;
        String idCard;
        String mobileNo;
        long balance;
        String fingerDevice;
        String fingerBindId;
        PublicKey fingerKey;
        final List<Card> cards = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>();
        final Map<String, String> eids = new HashMap<>();
        /** The coupons the counter's trades offer, in the form the client parses. */
        final JSONArray coupons = new JSONArray();

        User(String userId) {
            this.userId = userId;
        }
    }

    private static final class OneClick {
        final String partnerKey;
        final Card card;
        final String realName;
        final String idCard;

        OneClick(String partnerKey, Card card, String realName, String idCard) {
            this.partnerKey = partnerKey;
            this.card = card;
            this.realName = realName;
            this.idCard = idCard;
        }
    }

    private static final class Process {
        final String id = UUID.randomUUID().toString();
        final String type;
        final User user;
        final KeyPair keys;
        boolean passChecked;
        Card card;
        /** The credit card whose counter payment waits for its CVV2 and expiry date (3000003). */
        Card cvv2Card;
        String idCard;
        String mobileNo;
        String realName;
        String carrierSn;
        Trade trade;
        /** FaceV2: the partner that asked for this liveness process. One-click bind: the liveness check passed. */
        String partnerId;
        boolean faceChecked;

        Process(String type, User user, KeyPair keys) {
            this.type = type;
            this.user = user;
            this.keys = keys;
        }
    }

    /** The SMS code last sent to this phone, or null. */
    synchronized String smsTo(String mobileNo) {
        return sms.get(mobileNo);
    }

    /** The trade of this process, or null. */
    synchronized Trade tradeOf(String processId) {
        Process process = processes.get(processId);
        return process == null ? null : process.trade;
    }

    /** Marks the trade paid and moves the money it moves. */
    synchronized void paid(Trade trade) {
        if (trade.paid) {
            return;
        }
        trade.paid = true;
        if ("RECHARGE".equals(trade.kind)) {
            trade.user.balance += trade.amount;
        } else if ("WITHDRAW".equals(trade.kind) || "BANLANCE".equals(trade.payType)) {
            trade.user.balance -= trade.amount;
        }
        if (trade.payee != null) {
            trade.payee.balance += trade.amount;
        }
    }

    synchronized JSONObject route(String path, Map<String, String> p, String base) throws JSONException {
        this.base = base;
        String userId = p.get("userId");
        User user = userId == null || userId.isEmpty() ? null : users.computeIfAbsent(userId, User::new);
        Process process = processes.get(p.get("processId"));
        if (process != null) {
            user = process.user;
        }
        if (path.startsWith("eid/") || path.startsWith("face/")) {
            return eid(path, p, process, user);
        }
        if (user == null) {
            return PaymentServer.error(PaymentServer.CODE_NOT_SIGNED_IN, "not signed in");
        }
        switch (path) {
            case "api/process/start":
                return startProcess(p, user);
            case "api/user/config":
                return PaymentServer.ok().put("isPassSet", user.payPass != null).put("isCardBind", !user.cards.isEmpty())
                        .put("isVerified", user.realName != null).put("isIdVerified", user.realName != null)
                        .put("idRealName", mask(user.realName, 1, 0)).put("isTransfer", true)
                        .put("isFingerBindIdValid", user.fingerBindId != null && user.fingerBindId.equals(p.get("fingerBindId")));
            case "api/user/account/info":
                return PaymentServer.ok().put("xiaomiId", user.userId).put("avatarUrl", "")
                        .put("balance", String.format(java.util.Locale.US, "%.2f", user.balance / 100.0))
                        .put("bankcardNum", String.valueOf(user.cards.size()));
            case "api/user/balance":
                return PaymentServer.ok().put("balance", user.balance).put("userStatus", "NORMAL")
                        .put("isChargeValid", true).put("isWithdrawValid", user.balance > 0)
                        .put("isTransferValid", user.balance > 0).put("listItemEntry", new JSONArray());
            case "api/user/identity/info":
                return PaymentServer.ok().put("realName", mask(user.realName, 1, 0)).put("supportBankUrl", "");
            case "api/fingerprint/reg":
                user.fingerDevice = p.getOrDefault("fingerDeviceInfo", "");
                return PaymentServer.ok();
            case "api/fingerprint/bind": {
                if (user.fingerDevice == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "fingerprint device not registered");
                }
                if (process == null || !process.passChecked) {
                    return PaymentServer.error(NEED_PASS, "enter the pay password");
                }
                // the bind's key, attested by the key the device registered: "appName=..,fingerSet=..,..,userId=.."
                JSONObject device = new JSONObject(user.fingerDevice);
                JSONObject bind = new JSONObject(p.getOrDefault("fingerDeviceInfo", "{}"));
                StringBuilder attested = new StringBuilder();
                for (String key : new String[]{"appName", "fingerSet", "keyAlg", "pkX", "pkY", "tzId", "userId"}) {
                    attested.append(attested.length() > 0 ? "," : "").append(key).append('=').append(bind.optString(key));
                }
                if (!user.userId.equals(bind.optString("userId")) || !device.optString("tzId").equals(bind.optString("tzId"))
                        || !signedBy(keyOf(device), attested.toString(), bind.optString("sign"))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the fingerprint key is not the registered device's");
                }
                user.fingerKey = keyOf(bind);
                user.fingerBindId = UUID.randomUUID().toString();
                return PaymentServer.ok().put("fingerBindId", user.fingerBindId);
            }
            case "api/fingerprint/validate":
                return PaymentServer.ok().put("isFingerBindIdValid",
                        user.fingerBindId != null && user.fingerBindId.equals(p.get("fingerBindId")));
            case "api/trans/record/v2/list":
                return records(user, p);
            case "api/payment/code/context/query": {
                Process scan = scanned.get(p.get("authCode"));
                return scan == null || scan.user != user
                        ? PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "no trade for this pay code")
                        : PaymentServer.ok().put("processId", scan.id).put("tradeParams", codePayParams(scan, p.get("authCode")));
            }
            case "api/codePay/code/query/result":
                for (Trade trade : user.trades) {
                    if (trade.tradeId.equals(p.get("tradeId"))) {
                        return PaymentServer.ok().put("tradeStatus", PaymentServer.status(trade.paid)).put("showResultPage", true)
                                .put("summary", trade.title).put("subSummary", String.format(java.util.Locale.US, "%.2f", trade.amount / 100.0));
                    }
                }
                return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown trade");
            case "api/trans/record/type/list": {
                JSONArray types = new JSONArray();
                for (String kind : new String[]{"PAY", "RECHARGE", "WITHDRAW", "TRANSFER"}) {
                    types.put(new JSONObject().put("transTypeId", types.length() + 1).put("transTypeDesc", describe(kind))
                            .put("typeTag", kind));
                }
                return PaymentServer.ok().put("transTypeList", types);
            }
            case "api/transfer/user/list": {
                JSONArray payees = new JSONArray();
                long latest = 0;
                java.util.Set<User> listed = new java.util.HashSet<>();
                for (Trade trade : user.trades) {
                    if (trade.payee != null && trade.paid) {
                        latest = Math.max(latest, trade.time);
                    }
                    if (trade.payee != null && listed.add(trade.payee)) {
                        payees.put(payee(new JSONObject(), trade.payee));
                    }
                }
                return PaymentServer.ok().put("hasTransferSuccessRecord", latest > 0).put("latestTransferTime", latest)
                        .put("userName", nameOf(user)).put("selfPhotoUrl", "").put("transferUserList", payees);
            }
            default:
                return process == null ? processPath(path, p, user) : processPath(path, p, process);
        }
    }

    private JSONObject processPath(String path, Map<String, String> p, User user) throws JSONException {
        switch (path) {
            case "api/bankcard/list/fast":
                return PaymentServer.ok().put("canBindCard", true).put("isCardBind", !user.cards.isEmpty())
                        .put("isNfcBind", false).put("payTypeList", cards(user, 0));
            case "api/bankcard/list/fast/v2": {
                JSONArray list = new JSONArray();
                for (Card card : user.cards) {
                    list.put(card(new JSONObject(), card).put("logoUrl", "").put("cardLevel", 0));
                }
                return PaymentServer.ok().put("bankCardList", list);
            }
            case "api/bankcard/list/findback":
                // the cards that can find the pay password back: the user's bound ones
                return PaymentServer.ok().put("isCardBind", !user.cards.isEmpty()).put("payTypeList", cards(user, 0));
            case "api/bankcard/service": {
                JSONArray items = new JSONArray();
                for (Card card : user.cards) {
                    if (card.bankName.equals(p.get("bankName")) && card.cardNo.endsWith(String.valueOf(p.get("tailNo")))
                            && card.cardType == 1) {
                        items.put(item("Recharge", "norlatix.balanceRecharge")).put(item("Withdraw", "norlatix.balanceWithdraw"));
                    }
                }
                return PaymentServer.ok().put("bankService", new JSONObject().put("supportRepay", "2".equals(p.get("cardType")))
                        .put("serviceGroups", new JSONArray().put(new JSONObject().put("serviceGroupName", p.getOrDefault("bankName", ""))
                                .put("serviceGroupItems", items))));
            }
            case "api/oneClick/bind": {
                // a partner's link: its bind key, signed with the partner's key, names the card and its holder
                OneClick key = oneClicks.get(p.get("bindKey"));
                if (key == null || !hmac(key.partnerKey, p.get("bindKey")).equals(p.get("sign"))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "unknown bind key or bad sign");
                }
                return PaymentServer.ok().put("oneClickFlag", 1).put("oneClickBankCardNo", key.card.cardNo)
                        .put("needSetPass", user.payPass == null).put("oneClickIdCard", key.idCard)
                        .put("oneClickRealName", key.realName).put("oneClickMobileNo", key.card.mobileNo)
                        .put("oneClickCertType", new JSONObject().put("type", "IC").put("name", "ID card").toString())
                        .put("certTypeList", new JSONArray().put(new JSONObject().put("type", "IC").put("name", "ID card")))
                        .put("bindKey", p.get("bindKey"));
            }
            case "api/bankcard/query/card/info": {
                Card card = cardOf(p.get("cardNo"));
                return card == null ? PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid card number")
                        : PaymentServer.ok().put("data", new JSONObject().put("bankName", card.bankName)
                        .put("cardTypeName", typeName(card.cardType)).put("bankLogo", ""));
            }
            default:
                return p.containsKey("processId") ? PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown process")
                        : PaymentServer.error(PaymentServer.CODE_NOT_SERVED, "not served by the stand-in: " + path);
        }
    }

    private JSONObject processPath(String path, Map<String, String> p, Process process) throws JSONException {
        User user = process.user;
        Trade trade = process.trade;
        switch (path) {
            case "api/paypass/set": {
                String pass = passOf(process, p.get("payPass"));
                boolean forgot = "FORGET_PAYPASS".equals(process.type) && (user.cards.isEmpty() || process.passChecked);
                if (pass == null || pass.isEmpty()) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid password");
                }
                if (user.payPass != null && !process.passChecked && !forgot) {
                    return PaymentServer.error(NEED_PASS, "verify the current pay password first");
                }
                user.payPass = pass;
                user.passErrors = 0;
                process.passChecked = true;
                return PaymentServer.ok();
            }
            case "api/paypass/validate":
            case "api/risk/check": {
                if (path.equals("api/risk/check") && p.get("payPass") == null) {
                    return p.get("smsCaptcha") != null && p.get("smsCaptcha").equals(sms.get(process.mobileNo))
                            ? PaymentServer.ok() : PaymentServer.error(SMS_ERROR, "wrong SMS code");
                }
                JSONObject refused = checkPass(process, p);
                return refused != null ? refused : PaymentServer.ok();
            }
            case "api/paypass/forget/verify": {
                Card card = cardOf(user, p.get("bindId"));
                if (card == null || !card.cardNo.equals(p.get("cardNo"))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the card does not match");
                }
                process.passChecked = true;
                return PaymentServer.ok();
            }
            case "api/bankcard/cardtype": {
                Card card = cardOf(p.get("cardNo"));
                if (card == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid card number");
                }
                process.card = card;
                JSONObject answer = card(PaymentServer.ok(), card).put("identityVisible", true)
                        .put("identityEditable", user.realName == null).put("isPassSet", user.payPass != null)
                        .put("certTypeList", new JSONArray().put(new JSONObject().put("type", "IC").put("name", "ID card")));
                return user.realName == null ? answer
                        : answer.put("realName", mask(user.realName, 1, 0)).put("idCard", mask(user.idCard, 1, 1));
            }
            case "api/bankcard/saveIdInfo":
                process.idCard = p.get("idCard");
                process.mobileNo = p.get("mobileNo");
                return PaymentServer.ok();
            case "api/bankcard/check": {
                Card card = process.card;
                String mobileNo = p.containsKey("mobileNo") ? p.get("mobileNo") : process.mobileNo;
                String idCard = p.containsKey("idCard") ? p.get("idCard") : process.idCard;
                if (card == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no card number was given");
                }
                if (mobileNo == null || !mobileNo.matches("\\d{7,15}")
                        || (user.idCard == null ? idCard == null || idCard.isEmpty() : idCard != null && !idCard.isEmpty() && !idCard.equals(user.idCard))
                        || (card.cardType == 2 && (String.valueOf(p.get("cvv2")).length() != 3 || String.valueOf(p.get("validYear")).isEmpty()))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the card details do not match");
                }
                card.mobileNo = mobileNo;
                card.cvv2 = p.get("cvv2");
                card.validMonth = p.get("validMonth");
                card.validYear = p.get("validYear");
                process.mobileNo = mobileNo;
                process.idCard = idCard == null || idCard.isEmpty() ? user.idCard : idCard;
                process.realName = p.get("realName") == null || p.get("realName").isEmpty() ? user.realName : p.get("realName");
                sendSms(mobileNo);
                return PaymentServer.ok().put("notify", "SMS code sent to " + mask(mobileNo, 3, 4));
            }
            case "api/captcha/sms/send":
                if (process.mobileNo == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no phone number");
                }
                sendSms(process.mobileNo);
                return PaymentServer.ok();
            case "api/bankcard/bind": {
                Card card = process.card;
                if (card == null || card.mobileNo == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the card was not checked");
                }
                if (p.get("smsCaptcha") == null || !p.get("smsCaptcha").equals(sms.get(card.mobileNo))) {
                    return PaymentServer.error(SMS_ERROR, "wrong SMS code");
                }
                sms.remove(card.mobileNo);
                user.cards.add(card);
                user.realName = user.realName != null ? user.realName : process.realName;
                user.idCard = user.idCard != null ? user.idCard : process.idCard;
                user.mobileNo = user.mobileNo != null ? user.mobileNo : card.mobileNo;
                process.card = null;
                return card(PaymentServer.ok(), card).put("asynchronousQuery", false);
            }
            case "api/bankcard/unbind": {
                Card card = cardOf(user, p.get("bindId"));
                if (card == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "unknown card");
                }
                user.cards.remove(card);
                return PaymentServer.ok();
            }
            case "api/bankcard/v2/list/fast/debit": {
                String type = process.type;
                JSONArray list = cards(user, "RECHARGE".equals(type) || "WITHDRAW".equals(type) ? 1 : 0);
                if ("TRANSFER".equals(type)) {
                    list.put(balance(user, trade == null ? 0 : trade.amount));
                }
                JSONObject answer = PaymentServer.ok().put("payTypeList", list.put(bindCard()));
                return !"RECHARGE".equals(type) ? answer : answer.put("rechargeOnceLimit", RECHARGE_ONCE_LIMIT)
                        .put("rechargeLimitHint", String.format(java.util.Locale.US, "Up to %.2f a recharge", RECHARGE_ONCE_LIMIT / 100.0));
            }
            case "api/partner/bankcard/list":
                return PaymentServer.ok().put("payTypeList", cards(user, 0).put(bindCard()));
            case "api/partner/bankcard/choose": {
                // the partner's auto-pay card: one of the user's bound cards, handed back to the partner
                Card card = cardOf(user, p.get("bindId"));
                if (!"PARTNER_BANKCARD_CHOOSE".equals(process.type) || card == null) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "unknown card");
                }
                process.card = card;
                return PaymentServer.ok().put("responseData", card(new JSONObject(), card).toString());
            }
            case "api/oneClick/bind/querySupportBanks":
                return PaymentServer.ok().put("data", new JSONObject().put("isVerify", user.realName != null)
                        .put("needVerifyPass", user.payPass != null).put("needSetPass", user.payPass == null)
                        .put("needVerifyFace", user.realName == null)
                        .put("helpUrl", "").put("payAgreement", new JSONObject().put("title", "Payment agreement")
                                .put("url", base + "agreement/pay"))
                        .put("cardTypeDesc", new JSONObject().put("DEBIT_CARD", typeName(1)).put("CREDIT_CARD", typeName(2)))
                        .put("supportBanks", supportBanks()));
            case "api/identity/faceVerify/call":
                // the liveness SDK's parameters for this process; its result comes back through the upload
                return PaymentServer.ok().put("data", new JSONObject().put("partnerId", "bindcard").put("pass", "1")
                        .put("data", hmac(faceKey, process.id)).put("sign", hmac(faceKey, "sign:" + process.id)));
            case "api/identity/faceVerify/result/upload":
                if (!hmac(faceKey, process.id).equals(p.get("data")) || !String.valueOf(PaymentServer.CODE_SUCCESS).equals(p.get("errCode"))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the liveness check did not pass");
                }
                process.faceChecked = true;
                return PaymentServer.ok();
            case "api/oneClick/bind/sign": {
                // the bank's page that binds the registered card of this holder at the chosen bank
                if (!process.passChecked || user.realName == null && !process.faceChecked) {
                    return PaymentServer.error(NEED_PASS, "verify the pay password and the liveness check first");
                }
                // a verified user's screen sends no name: the holder is the user
                String name = p.getOrDefault("userName", "").isEmpty() ? user.realName : p.get("userName");
                String idCard = p.getOrDefault("idCard", "").isEmpty() ? user.idCard : p.get("idCard");
                process.card = null;
                for (OneClick key : oneClicks.values()) {
                    if (key.card.cardNo.startsWith(String.valueOf(p.get("bankId"))) && key.realName.equals(name) && key.idCard.equals(idCard)) {
                        process.card = key.card;
                        process.realName = name;
                        process.idCard = idCard;
                    }
                }
                return process.card == null ? PaymentServer.error(2010033, "no card of this holder at this bank")
                        : PaymentServer.ok().put("data", new JSONObject().put("urlType", 1)
                        .put("callBankUrl", base + "bank/oneClick?processId=" + process.id));
            }
            case "api/oneClick/bind/callBack": {
                Card card = process.card;
                if (card == null || !process.passChecked) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no one-click bind in this process");
                }
                if (!user.cards.contains(card)) {
                    user.cards.add(card);
                }
                user.realName = user.realName != null ? user.realName : process.realName;
                user.idCard = user.idCard != null ? user.idCard : process.idCard;
                return PaymentServer.ok().put("data", new JSONObject().put("payTypeList", cards(user, 0))
                        .put("cardInfo", card(new JSONObject(), card)));
            }
            case "api/trade/queryRetainInfo":
                return PaymentServer.ok().put("needRetain", false);
            case "api/charge/create":
            case "api/withdraw/create":
            case "api/transfer/create": {
                long amount = amountOf(p.get(path.contains("charge") ? "chargeAmount" : path.contains("withdraw")
                        ? "withdrawAmount" : "transferAmount"));
                String kind = path.contains("charge") ? "RECHARGE" : path.contains("withdraw") ? "WITHDRAW" : "TRANSFER";
                User payee = "TRANSFER".equals(kind) ? users.get(p.get("benefitUserId")) : null;
                if (amount <= 0 || ("WITHDRAW".equals(kind) && amount > user.balance)
                        || ("RECHARGE".equals(kind) && amount > RECHARGE_ONCE_LIMIT)
                        || ("TRANSFER".equals(kind) && (payee == null || payee == user))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid amount or payee");
                }
                process.trade = new Trade(kind, describe(kind), amount, user);
                process.trade.payee = payee;
                user.trades.add(process.trade);
                return PaymentServer.ok().put("withdrawPeriod", "T+1").put("transferId", process.trade.tradeId);
            }
            case "api/v2/transfer/user/verify":
                for (User other : users.values()) {
                    if (other != user && other.mobileNo != null && other.mobileNo.equals(p.get("userInput"))) {
                        return payee(PaymentServer.ok(), other).put("userName", nameOf(user)).put("selfPhotoUrl", "");
                    }
                }
                return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no wallet user has this phone number");
            case "api/v2/transfer/user/verify/phone": {
                JSONArray found = new JSONArray();
                for (String phone : String.valueOf(p.get("phones")).split(",")) {
                    for (User other : users.values()) {
                        if (other != user && phone.equals(other.mobileNo)) {
                            found.put(payee(new JSONObject(), other).put("transferPhoneNumber", phone));
                        }
                    }
                }
                return PaymentServer.ok().put("userName", nameOf(user)).put("selfPhotoUrl", "").put("benefitInfo", found);
            }
            case "api/credit/installment/create": {
                JSONObject order = PaymentServer.orderOf(p.get("order"));
                if (order == null || order.optLong("totalFee") <= 0) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid order");
                }
                process.trade = new Trade("PAY", order.optString("title", order.optString("productName", "")),
                        order.optLong("totalFee"), user);
                user.trades.add(process.trade);
                JSONArray payTypes = new JSONArray();
                for (Card card : user.cards) {
                    if (card.cardType == 2) {
                        payTypes.put(installment(card(new JSONObject(), card), process.trade.amount)
                                .put("payType", "CREDITINSTALLMENT").put("payTypeTitle", card.bankName));
                    }
                }
                payTypes.put(installment(new JSONObject(), process.trade.amount).put("payType", "CREDITINSTALLMENTBIND")
                        .put("payTypeTitle", "Add a credit card"));
                return trade(PaymentServer.ok(), process.trade, order).put("payTypeList", payTypes)
                        .put("faqUrl", "https://help.example/?app=com.norlatix.wallet#/p/installment");
            }
            case "api/credit/installment/upload": {
                // the instalment chosen on the list: a bound credit card's (or a card to bind) over a term offered; nothing is paid yet
                Card card = cardOf(user, p.get("bindId"));
                boolean bind = "CREDITINSTALLMENTBIND".equals(p.get("payType"));
                if (!"INSTALLMENT_PAY".equals(process.type) || trade == null || !bind && (!"CREDITINSTALLMENT".equals(p.get("payType"))
                        || card == null || card.cardType != 2) || !INSTALLMENT_TERMS.contains(amountOf(p.get("term")))) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "this instalment can't pay the trade");
                }
                trade.payType = p.get("payType");
                trade.bindId = bind ? null : card.bindId;
                return PaymentServer.ok();
            }
            case "api/codePay/code/doPay":
                return codePay(process, p);
            case "api/trade/pay":
            case "api/charge/pay":
            case "api/withdraw/pay":
            case "api/transfer/pay":
                return pay(process, p);
            case "api/transfer/query": {
                if (trade == null || !trade.tradeId.equals(p.get("transferId"))) {
                    return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown transfer");
                }
                return PaymentServer.ok().put("transferStatus", trade.paid ? "TRANSFER_SUCCESS" : "APPLY_TRANSFER")
                        .put("transferStatusDesc", trade.paid ? "Transferred" : "Waiting for payment").put("actualPayAmount", trade.amount);
            }
            case "api/charge/pay/query": {
                if (trade == null) {
                    return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown trade");
                }
                return PaymentServer.ok().put("chargeStatus", trade.paid ? "CHARGE_SUCCESS" : "WAIT_PAY")
                        .put("chargeStatusDesc", trade.paid ? "Recharged" : "Waiting for payment").put("actualPayAmount", trade.amount);
            }
            default:
                return processPath(path, p, user);
        }
    }

    /** A new trade of a PAY process: the order's, with the pay types this user has for it. */
    synchronized JSONObject createTrade(String processId, JSONObject order) throws JSONException {
        Process process = processes.get(processId);
        if (process == null) {
            return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown process");
        }
        if (order.optLong("totalFee", 0) <= 0) {
            return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "invalid order");
        }
        process.trade = new Trade("PAY", order.optString("title", order.optString("productName", "")),
                order.optLong("totalFee", 0), process.user);
        process.user.trades.add(process.trade);
        JSONArray payTypes = cards(process.user, 0);
        JSONArray usable = new JSONArray();
        for (int c = 0; c < process.user.coupons.length(); c++) {
            usable.put(c);
        }
        for (int i = 0; i < payTypes.length(); i++) {
            payTypes.getJSONObject(i).put("supportCouponList", usable);
        }
        payTypes.put(balance(process.user, process.trade.amount)).put(bindCard());
        return trade(PaymentServer.ok().put("processId", processId), process.trade, order).put("payTypeList", payTypes)
                .put("totalAmount", process.trade.amount).put("couponList", process.user.coupons);
    }

    /** Gives the user a coupon of this value (in cents), which the counter's trades offer. */
    synchronized void coupon(String userId, String couponId, String name, long value) throws JSONException {
        users.computeIfAbsent(userId, User::new).coupons.put(new JSONObject().put("couponId", couponId).put("couponValue", value)
                .put("majorName", name).put("simpleName", name).put("validDate", "2099/12/31"));
    }

    /** A shop's scan of the user's pay code: a trade awaiting the user's confirmation in a process of its own. */
    synchronized void codeScanned(String userId, String authCode, String summary, long amount) {
        User user = users.computeIfAbsent(userId, User::new);
        Process process = new Process("CODEPAY", user, null);
        process.trade = new Trade("PAY", summary, amount, user);
        user.trades.add(process.trade);
        processes.put(process.id, process);
        scanned.put(authCode, process);
    }

    /**
     * The scanned trade's parameters: paid from the balance (pay type 0) or the n-th card (n), under the
     * payment agreement; confirmed by the button (validate type 4) up to the password-free limit, else by the pay password (1).
     */
    private JSONObject codePayParams(Process process, String authCode) throws JSONException {
        JSONArray agreements = new JSONArray().put(new JSONObject().put("title", "Payment agreement").put("url", base + "agreement/pay"));
        JSONArray payTypes = new JSONArray().put(new JSONObject().put("payTypeId", 0).put("summary", "Balance")
                .put("subSummary", String.format(java.util.Locale.US, "%.2f", process.user.balance / 100.0)).put("agreements", agreements));
        for (Card card : process.user.cards) {
            payTypes.put(new JSONObject().put("payTypeId", payTypes.length()).put("summary", card.bankName + " (" + tailOf(card) + ")")
                    .put("agreements", agreements));
        }
        return new JSONObject().put("tradeId", process.trade.tradeId).put("authCode", authCode)
                .put("tradeSummary", process.trade.title).put("tradeAmount", process.trade.amount)
                .put("validateType", process.trade.amount <= PASSWORD_FREE_LIMIT ? 4 : 1)
                .put("defaultPayTypeId", process.user.cards.isEmpty() ? 0 : 1).put("supportPayTypeList", payTypes);
    }

    /**
     * A code-pay confirmation: with the pay type and the pay password (none up to the password-free limit),
     * or with the SMS code that a card's payment asks for (3000002: sent to the card's phone). The trade
     * stays unpaid unless markPaid says so.
     */
    private JSONObject codePay(Process process, Map<String, String> p) throws JSONException {
        User user = process.user;
        Trade trade = process.trade;
        if (!"CODEPAY".equals(process.type) || trade == null) {
            return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown trade");
        }
        if (p.containsKey("smsCaptcha")) {
            JSONObject smsRefused = refusedCardSms(process, trade, p);
            return smsRefused != null ? smsRefused : PaymentServer.ok().put("tradeId", trade.tradeId);
        }
        int payTypeId = (int) amountOf(p.get("payTypeId"));
        Card card = payTypeId > 0 && payTypeId <= user.cards.size() ? user.cards.get(payTypeId - 1) : null;
        if (!trade.tradeId.equals(p.get("tradeId")) || card == null && (payTypeId != 0 || trade.amount > user.balance)) {
            return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "this pay type can't pay the trade");
        }
        if (!"4".equals(p.get("validateType")) || trade.amount > PASSWORD_FREE_LIMIT) {
            if (user.payPass == null || p.get("payPass") == null) {
                return PaymentServer.error(NEED_PASS, user.payPass == null ? "set a pay password first" : "enter the pay password");
            }
            if (user.passErrors >= PASS_TRIES) {
                return passError(false);
            }
            String pass = Boolean.parseBoolean(p.get("encrypted")) ? passOf(process, p.get("payPass")) : p.get("payPass");
            if (!user.payPass.equals(pass)) {
                user.passErrors++;
                return passError(user.passErrors < PASS_TRIES);
            }
            user.passErrors = 0;
        }
        if (card != null) {
            return askCardSms(process, card, CARD_SMS);
        }
        trade.payType = "BANLANCE";
        return PaymentServer.ok().put("tradeId", trade.tradeId);
    }

    /** Asks a card's payment for the SMS code sent to the card's phone, with the errcode of the step that takes it. */
    private JSONObject askCardSms(Process process, Card card, int errcode) throws JSONException {
        process.card = card;
        process.mobileNo = card.mobileNo;
        sendSms(card.mobileNo);
        return PaymentServer.error(errcode, "confirm with the SMS code sent to the card's phone").put("tailNo", tailOf(card));
    }

    /** Pays the trade with the card whose payment asked for the SMS code: null, or why the code is refused. */
    private JSONObject refusedCardSms(Process process, Trade trade, Map<String, String> p) throws JSONException {
        Card card = process.card;
        if (card == null) {
            return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no card payment waits for an SMS code");
        }
        if (!p.get("smsCaptcha").equals(sms.get(card.mobileNo))) {
            return PaymentServer.error(SMS_ERROR, "wrong SMS code");
        }
        sms.remove(card.mobileNo);
        process.card = null;
        trade.payType = "BANKCARD";
        trade.bindId = card.bindId;
        return null;
    }

    private JSONObject startProcess(Map<String, String> p, User user) throws JSONException {
        KeyPair keys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Process process = new Process(String.valueOf(p.get("processType")), user, keys);
        processes.put(process.id, process);
        return PaymentServer.ok().put("processId", process.id).put("processType", process.type)
                .put("isPassSet", user.payPass != null).put("encryptPriority", "RSA_DOUBLE_MD5")
                .put("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .put("forgetType", user.cards.isEmpty() ? "NEVER" : "BIND");
    }

    private JSONObject pay(Process process, Map<String, String> p) throws JSONException {
        Trade trade = process.trade;
        if (trade == null || (p.containsKey("tradeId") && !trade.tradeId.equals(p.get("tradeId")))) {
            return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown trade");
        }
        if (p.containsKey("smsCaptcha")) {
            // the card payment that asked for the code (3000006)
            JSONObject smsRefused = refusedCardSms(process, trade, p);
            return smsRefused != null ? smsRefused : PaymentServer.ok().put("tradeStatus", PaymentServer.status(trade.paid));
        }
        if (p.containsKey("validYear")) {
            // the credit card's payment that asked for its CVV2 and expiry date (3000003)
            Card card = process.cvv2Card;
            process.cvv2Card = null;
            if (card == null || !p.get("validYear").equals(card.validYear) || !String.valueOf(p.get("validMonth")).equals(card.validMonth)
                    || !String.valueOf(p.get("cvv2")).equals(card.cvv2)) {
                return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, card == null ? "no card payment waits for a CVV2"
                        : "the CVV2 or expiry date does not match the card");
            }
            trade.payType = "BANKCARD";
            trade.bindId = card.bindId;
            return PaymentServer.ok().put("tradeStatus", PaymentServer.status(trade.paid));
        }
        String payType = p.containsKey("payType") ? p.get("payType") : "BANKCARD";
        Card card = cardOf(process.user, p.get("bindId"));
        if (("BANLANCE".equals(payType) ? trade.amount > process.user.balance || !"PAY".equals(trade.kind) && !"TRANSFER".equals(trade.kind)
                : !payType.startsWith("BANKCARD") && !payType.startsWith("CREDITINSTALLMENT") || card == null)) {
            return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "this pay type can't pay the trade");
        }
        int coupon = -1;
        for (int c = 0; c < process.user.coupons.length(); c++) {
            coupon = process.user.coupons.getJSONObject(c).getString("couponId").equals(p.get("couponId")) ? c : coupon;
        }
        if (coupon < 0 && p.get("couponId") != null && !p.get("couponId").isEmpty()) {
            return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "the user holds no such coupon");
        }
        JSONObject refused = checkPass(process, p);
        if (refused != null) {
            return refused;
        }
        if (coupon >= 0) {
            // a coupon is used once, off the trade's amount
            trade.amount -= ((JSONObject) process.user.coupons.remove(coupon)).getLong("couponValue");
        }
        if ("PAY".equals(trade.kind) && "BANKCARD".equals(payType) && trade.amount > COUNTER_SMS_LIMIT) {
            return askCardSms(process, card, COUNTER_SMS);
        }
        if ("PAY".equals(trade.kind) && "BANKCARD".equals(payType) && card.cardType == 2) {
            process.cvv2Card = card;
            return PaymentServer.error(COUNTER_CVV2, "confirm with the card's CVV2 and expiry date");
        }
        trade.payType = payType;
        trade.bindId = card == null ? null : card.bindId;
        return PaymentServer.ok().put("tradeStatus", PaymentServer.status(trade.paid))
                .put("chargeId", trade.tradeId).put("withdrawId", trade.tradeId);
    }

    /** Null when the request carries the user's pay password (or bound fingerprint) for this process, else the refusal. */
    private JSONObject checkPass(Process process, Map<String, String> p) throws JSONException {
        User user = process.user;
        if (user.fingerBindId != null && user.fingerBindId.equals(p.get("fingerBindId")) && p.containsKey("fingerPayPass")) {
            // the client signs "<bind id>&<trade id>" for a pay, "<bind id>&<process id>" otherwise
            String signed = user.fingerBindId + "&";
            if (!signedBy(user.fingerKey, signed + process.id, p.get("fingerPayPass"))
                    && (process.trade == null || !signedBy(user.fingerKey, signed + process.trade.tradeId, p.get("fingerPayPass")))) {
                return PaymentServer.error(PASS_ERROR, "the fingerprint's signature is not its bound key's");
            }
            process.passChecked = true;
            return null;
        }
        if (user.payPass == null || !p.containsKey("payPass")) {
            return PaymentServer.error(NEED_PASS, user.payPass == null ? "set a pay password first" : "enter the pay password");
        }
        if (user.passErrors >= PASS_TRIES) {
            return passError(false);
        }
        if (!user.payPass.equals(passOf(process, p.get("payPass")))) {
            user.passErrors++;
            return passError(user.passErrors < PASS_TRIES);
        }
        user.passErrors = 0;
        process.passChecked = true;
        return null;
    }

    /** The EC P-256 public key of a device key's JSON (pkX, pkY in hex), or null. */
    private static PublicKey keyOf(JSONObject json) {
        try {
            AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
            curve.init(new ECGenParameterSpec("secp256r1"));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(new BigInteger(json.getString("pkX"), 16),
                    new BigInteger(json.getString("pkY"), 16)), curve.getParameterSpec(ECParameterSpec.class)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether sign (Base64 SHA256withECDSA) is the key's signature of data. */
    private static boolean signedBy(PublicKey key, String data, String sign) {
        try {
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(key);
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject passError(boolean canInput) throws JSONException {
        return PaymentServer.error(PASS_ERROR, "wrong pay password").put("passCanInput", canInput)
                .put("passErrTitle", "Wrong pay password")
                .put("passErrDesc", canInput ? "Try again" : "Too many wrong tries; reset the pay password");
    }

    /** The password the client encrypted with this process's key (it appends the process id), or null. */
    private static String passOf(Process process, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, process.keys.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), "UTF-8");
            return plain.endsWith(process.id) ? plain.substring(0, plain.length() - process.id.length()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject eid(String path, Map<String, String> p, Process process, User user) throws JSONException {
        switch (path) {
            case "eid/queryPermissionSDK": {
                String carrierSn = p.get("carrierSn");
                if (user != null && carrierSn != null && user.eids.containsKey(carrierSn)) {
                    return PaymentServer.ok().put("qrCode", user.eids.get(carrierSn));
                }
                if (user == null || carrierSn == null || carrierSn.isEmpty()) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no eID carrier");
                }
                Process open = new Process("EID", user, null);
                open.carrierSn = carrierSn;
                processes.put(open.id, open);
                return PaymentServer.error(PaymentServer.CODE_EID_NOT_FOUND, "no eID opened").put("processId", open.id);
            }
            case "eid/openStep1SDK":
                if (process == null || p.get("ph1Packet") == null) {
                    return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown eID process");
                }
                process.idCard = p.get("ph1Packet");
                return PaymentServer.ok().put("processId", process.id)
                        .put("certCmd", Base64.getEncoder().encodeToString((process.id + ":" + process.idCard).getBytes()));
            case "eid/openStep2SDK":
                if (process == null || process.idCard == null || p.get("ph2Packet") == null) {
                    return PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "open step 1 first");
                }
                process.passChecked = true;
                process.user.eids.put(process.carrierSn, UUID.randomUUID().toString());
                return PaymentServer.ok().put("processId", process.id);
            case "eid/queryTokenSDK":
                return process == null || !process.passChecked ? PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "eID not opened")
                        : PaymentServer.ok().put("processId", process.id).put("accessToken", process.user.eids.get(process.carrierSn));
            case "eid/revokeEIDSDK":
                return user == null || user.eids.remove(p.get("carrierSn")) == null
                        ? PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no eID on this carrier") : PaymentServer.ok();
            case "eid/acquireAccessSDK":
                // an app's access to the signed-in user's eID
                return user == null || user.eids.isEmpty() || String.valueOf(p.get("accessName")).isEmpty()
                        ? PaymentServer.error(PaymentServer.CODE_EID_NOT_FOUND, "no eID opened") : PaymentServer.ok();
            case "face/getPermissionSDK": {
                // FaceV2: a partner's liveness process
                if (p.get("partnerId") == null || p.get("partnerId").isEmpty() || p.get("sign") == null || p.get("sign").isEmpty()) {
                    return PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no partner");
                }
                Process face = new Process("FACE", user, null);
                face.partnerId = p.get("partnerId");
                processes.put(face.id, face);
                return PaymentServer.ok().put("processId", face.id);
            }
            case "face/getRouteSDK":
                // the data sources it serves of those the client lists: the liveness SDK's ("1")
                return process == null || !"FACE".equals(process.type) || !process.partnerId.equals(p.get("partnerId"))
                        ? PaymentServer.error(PaymentServer.CODE_UNKNOWN_TRADE, "unknown liveness process")
                        : java.util.Arrays.asList(String.valueOf(p.get("dataSourceList")).split(",")).contains("1")
                        ? PaymentServer.ok().put("dataSource", "1") : PaymentServer.error(PaymentServer.CODE_BAD_ORDER, "no data source");
            case "eid/dotSDK":
                return PaymentServer.ok();
            default:
                return PaymentServer.error(PaymentServer.CODE_NOT_SERVED, "not served by the stand-in: " + path);
        }
    }

    private JSONObject records(User user, Map<String, String> p) throws JSONException {
        int pageNo = (int) Math.max(1, amountOf(p.get("pageNo")));
        int pageSize = (int) Math.max(1, amountOf(p.get("pageSize")));
        List<Trade> shown = new ArrayList<>();
        List<Trade> all = new ArrayList<>(user.trades);
        for (User other : users.values()) {
            for (Trade trade : other.trades) {
                if (trade.payee == user && trade.paid) {
                    all.add(trade);
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.time, a.time));
        for (Trade trade : all) {
            if (p.get("tradeType") == null || p.get("tradeType").equals(trade.kind)) {
                shown.add(trade);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(shown.size(), pageNo * pageSize); i++) {
            Trade trade = shown.get(i);
            boolean in = "RECHARGE".equals(trade.kind) || trade.payee == user;
            list.put(new JSONObject().put("tradeId", trade.tradeId).put("tradeTypeTag", trade.kind)
                    .put("tradeTypeDesc", describe(trade.kind)).put("tradeTime", trade.time).put("tradeAmount", trade.amount)
                    .put("moneyFlow", in ? "IN" : "OUT").put("scenarioDesc", "").put("productName", trade.title)
                    .put("tradeStatus", trade.paid ? 2 : 1).put("tradeStatusDesc", trade.paid ? "Finished" : "Waiting for payment")
                    .put("contentDesc", trade.title.isEmpty() ? describe(trade.kind) : trade.title));
        }
        return PaymentServer.ok().put("tradeList", list);
    }

    /** A partner's one-click key for this card (its phone) and holder; gives the bind key its links carry, signed by the partner. */
    synchronized String oneClickKey(String partnerKey, String cardNo, String mobileNo, String realName, String idCard) {
        Card card = cardOf(cardNo);
        if (card == null) {
            throw new IllegalArgumentException("invalid card number");
        }
        card.mobileNo = mobileNo;
        String bindKey = UUID.randomUUID().toString();
        oneClicks.put(bindKey, new OneClick(partnerKey, card, realName, idCard));
        return bindKey;
    }

    /**
     * The bank's page of a one-click bind signed in this process (null for none): the card it binds and a
     * button that sends the user back to the wallet's callback address, which the wallet's web page catches.
     */
    synchronized String bankPage(String processId) {
        Process process = processes.get(processId);
        return process == null || process.card == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + process.card.bankName + "</title></head><body><p>" + process.card.bankName + " card ending "
                + tailOf(process.card) + ", " + process.realName + "</p><button onclick=\"location.href='"
                + "https://m.pay.vendor.example/intercept/bindcard/oneClickBind/callback?processId=" + process.id
                + "'\">Bind</button></body></html>";
    }

    /** The banks of the partners' one-click keys (a bank's id is its BIN). */
    private JSONArray supportBanks() throws JSONException {
        Map<String, JSONObject> banks = new java.util.TreeMap<>();
        for (OneClick key : oneClicks.values()) {
            Card card = key.card;
            banks.put(card.cardNo.substring(0, 6), new JSONObject().put("bankId", card.cardNo.substring(0, 6))
                    .put("bankName", card.bankName).put("shortBankName", card.bankName).put("bankLogo", "")
                    .put("cardTypes", card.cardType == 2 ? "CREDIT_CARD" : "DEBIT_CARD")
                    .put("certTypeList", new JSONArray().put(new JSONObject().put("type", "IC").put("name", "ID card"))));
        }
        return new JSONArray(banks.values());
    }

    /** Hex HMAC-SHA256 of the text under the key. */
    static String hmac(String key, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendSms(String mobileNo) {
        sms.put(mobileNo, String.format("%06d", random.nextInt(1000000)));
    }

    /** The user's bound cards as BANKCARD pay types; cardType 1 lists debit cards only. */
    private static JSONArray cards(User user, int cardType) throws JSONException {
        JSONArray list = new JSONArray();
        for (Card card : user.cards) {
            if (cardType == 0 || card.cardType == cardType) {
                list.put(card(new JSONObject(), card).put("payType", "BANKCARD").put("isAvailable", true)
                        .put("certType", "IC"));
            }
        }
        return list;
    }

    private static JSONObject card(JSONObject json, Card card) throws JSONException {
        json.put("bankName", card.bankName).put("cardType", card.cardType).put("cardTypeName", typeName(card.cardType))
                .put("tailNo", tailOf(card)).put("bindId", card.bindId);
        return card.cardType == 2 ? json.put("needCvv2", true).put("needValidPeriod", true) : json;
    }

    private static JSONObject balance(User user, long amount) throws JSONException {
        return new JSONObject().put("payType", "BANLANCE").put("balance", user.balance)
                .put("isAvailable", amount > 0 && user.balance >= amount);
    }

    private static JSONObject bindCard() throws JSONException {
        return new JSONObject().put("payType", "BINDCARD").put("isAvailable", true).put("limitCardType", 0);
    }

    /** The instalment terms offered, in months. */
    private static final List<Long> INSTALLMENT_TERMS = java.util.Arrays.asList(3L, 6L, 12L);

    private static JSONObject installment(JSONObject json, long amount) throws JSONException {
        JSONArray terms = new JSONArray();
        for (long term : INSTALLMENT_TERMS) {
            terms.put(new JSONObject().put("term", term).put("total", amount).put("fee", 0)
                    .put("each", (amount + term - 1) / term));
        }
        return json.put("isAvailable", true).put("imageUrl", "").put("terms", terms);
    }

    private static JSONObject trade(JSONObject json, Trade trade, JSONObject order) throws JSONException {
        return json.put("tradeId", trade.tradeId).put("price", trade.amount).put("title", trade.title)
                .put("orderId", order.optString("orderId", ""));
    }

    private static JSONObject payee(JSONObject json, User payee) throws JSONException {
        return json.put("transferUserId", payee.userId).put("transferXiaomiId", payee.userId)
                .put("transferUserName", mask(nameOf(payee), 1, 0)).put("isValid", true)
                .put("isSetted", !payee.cards.isEmpty()).put("photoUrl", "").put("transferNotice", "");
    }

    private static JSONObject item(String title, String entryId) throws JSONException {
        return new JSONObject().put("serviceItemPrimName", title)
                .put("entry", new JSONObject().put("id", entryId).put("type", "local"));
    }

    /**
     * The card this number names (its BIN names the bank; 4/5-numbers are credit cards), or null if it isn't one.
     * The client sends the number grouped as it shows it ("6222 0202 ..."), or as digits.
     */
    private static Card cardOf(String cardNo) {
        cardNo = cardNo == null ? null : cardNo.replace(" ", "");
        if (cardNo == null || !cardNo.matches("\\d{13,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        if (sum % 10 != 0) {
            return null;
        }
        Card card = new Card();
        card.cardNo = cardNo;
        card.bankName = "Bank " + cardNo.substring(0, 6);
        card.cardType = cardNo.charAt(0) == '4' || cardNo.charAt(0) == '5' ? 2 : 1;
        return card;
    }

    private static String tailOf(Card card) {
        return card.cardNo.substring(card.cardNo.length() - 4);
    }

    private static Card cardOf(User user, String bindId) {
        for (Card card : user.cards) {
            if (card.bindId.equals(bindId)) {
                return card;
            }
        }
        return null;
    }

    private static long amountOf(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String typeName(int cardType) {
        return cardType == 2 ? "Credit card" : "Debit card";
    }

    private static String describe(String kind) {
        switch (kind) {
            case "RECHARGE":
                return "Recharge";
            case "WITHDRAW":
                return "Withdraw";
            case "TRANSFER":
                return "Transfer";
            default:
                return "Payment";
        }
    }

    private static String nameOf(User user) {
        return user.realName != null ? user.realName : user.userId;
    }

    private static String mask(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text == null ? "" : text;
        }
        return text.substring(0, head) + "****".substring(0, Math.min(4, text.length() - head - tail))
                + text.substring(text.length() - tail);
    }
}
