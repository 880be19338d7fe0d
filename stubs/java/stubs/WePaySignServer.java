/*
 * Stand-in for the WePay sign server (com.talrinor's OnlineSignService). Endpoints under
 * /wepay/: certificate, preSign, signCard, newCardSign, bindBankCard, smsSign, cardSms,
 * payPwdSign, payPwdVerify; form fields in, JSON {resultCode, resultMsg, resultData} out.
 * It keeps the pre-sign sessions, the bank's cards and which are bound to which mobile, the SMS
 * codes it sends, the accounts' pay passwords and the check tokens. Every trade answers UNPAID
 * unless a test's own call (setPaid) set it paid; pay passwords are set by tests (setPayPassword).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WePaySignServer implements HttpHandler {
    /** A card the bank knows; bound once its holder has verified it. */
    private static class Card {
        String id, num, mobile, type;
        boolean bound;
    }

    private static final Set<String> paid = ConcurrentHashMap.newKeySet();
    private static final Set<String> preSigns = ConcurrentHashMap.newKeySet();
    private static final Map<String, Card> cards = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> payPasswords = new ConcurrentHashMap<>();
    /** Check token → {mobile, trade number}. */
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> requests = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static String certificate;

    public static void setPaid(String tradeNum) {
        paid.add(tradeNum);
    }

    public static void setPayPassword(String mobile, String password) {
        payPasswords.put(mobile, password);
    }

    /** The last SMS code sent to a mobile. */
    public static String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** Every request so far, each with its fields and "step". */
    public static synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> f = StubServer.form(exchange);
        f.put("step", exchange.getRequestURI().getPath().substring("/wepay/".length()));
        synchronized (WePaySignServer.class) {
            requests.add(f);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String error;
        try {
            error = answer(f.get("step"), f, data);
        } catch (NoSuchAlgorithmException e) {
            error = e.toString();
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", "{\"resultCode\":"
                + (error == null ? 0 : 1) + ",\"resultMsg\":" + json(error == null ? "" : error)
                + ",\"resultData\":" + json(data) + "}");
    }

    /** Does one step; fills data and returns null, or returns the error message. */
    private static String answer(String step, Map<String, String> f, Map<String, Object> data)
            throws NoSuchAlgorithmException {
        if (step.equals("certificate")) {
            if (!f.getOrDefault("sdkCertificateMD5", "").matches("[0-9a-f]{32}")) {
                return "证书指纹无效";
            }
            data.put("certificate", certificate());
            return null;
        }
        if (empty(f.get("merchantSign")) || empty(f.get("merchantNum"))) {
            return "商户信息不全";
        }
        String mobile = f.get("uiCardHolderMobile");
        String tradeNum = f.get("merchantTradeNum");
        Card card;
        switch (step) {
            case "preSign":
                String source = UUID.randomUUID().toString();
                preSigns.add(source);
                data.put("preSignSource", source);
                card = boundCard(f.get("merchantMobile"));
                if (card == null) {
                    data.put("signType", "PRESIGN");
                    return null;
                }
                data.put("signType", "signByBindBankCard");
                data.put("bankCardInfo", info(card));
                data.put("maskMobile", mask(card.mobile));
                return null;
            case "signCard":
                if (!preSigns.contains(f.getOrDefault("uiPreSignSource", ""))) {
                    return "预签约已失效";
                }
                card = cards.get(f.getOrDefault("uiBankCardNum", ""));
                if (card == null) {
                    data.put("signType", "signByNewBankCard");
                    return null;
                }
                if (!card.mobile.equals(mobile)) {
                    return "持卡人手机号不符";
                }
                data.put("bankCardInfo", info(card));
                return sendCode(mobile, data);
            case "newCardSign":
                if (!preSigns.contains(f.getOrDefault("uiPreSignSource", ""))) {
                    return "预签约已失效";
                }
                if (empty(f.get("uiBankCardNum")) || empty(f.get("uiCardHolderIdCard"))
                        || empty(f.get("uiCardHolderName")) || empty(mobile)) {
                    return "银行卡信息不全";
                }
                card = cards.get(f.get("uiBankCardNum"));
                if (card != null && card.bound) {
                    return "银行卡已绑定";
                }
                card = new Card();
                card.id = UUID.randomUUID().toString();
                card.num = f.get("uiBankCardNum");
                card.mobile = mobile;
                card.type = empty(f.get("uiBankCardCvv")) ? "DEBIT" : "CREDIT";
                cards.put(card.num, card);
                return sendCode(mobile, data);
            case "bindBankCard":
                card = cardById(f.get("uiBankCardId"), mobile);
                if (card == null) {
                    return "银行卡未绑定";
                }
                if (payPasswords.containsKey(mobile)) {
                    data.put("verifyType", "pwd");
                    return null;
                }
                return sendCode(mobile, data);
            case "smsSign":
            case "cardSms":
                card = step.equals("smsSign") ? cards.get(f.getOrDefault("uiBankCardNum", ""))
                        : cardById(f.get("uiBankCardId"), mobile);
                if (card == null || !card.mobile.equals(mobile)) {
                    return "银行卡信息不符";
                }
                if (!f.getOrDefault("uiSms", "").equals(codes.get(mobile))) {
                    return "验证码错误";
                }
                codes.remove(mobile);
                card.bound = true;
                if (payPasswords.containsKey(mobile)) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, new String[] {mobile, tradeNum});
                    data.put("needPayPwd", true);
                    data.put("token", token);
                    data.put("maskMobile", mask(mobile));
                    return null;
                }
                data.put("payStatus", status(tradeNum));
                return null;
            case "payPwdSign":
                if (cardById(f.get("uiBankCardId"), mobile) == null) {
                    return "银行卡未绑定";
                }
                if (!f.getOrDefault("uiPwd", "").equals(payPasswords.get(mobile))) {
                    return "支付密码错误";
                }
                data.put("payStatus", status(tradeNum));
                return null;
            case "payPwdVerify":
                String[] check = tokens.get(f.getOrDefault("merchantToken", ""));
                if (check == null || !check[0].equals(f.get("uiMoblie"))) {
                    return "校验已失效";
                }
                if (!f.getOrDefault("uiPayPwd", "").equals(payPasswords.get(check[0]))) {
                    return "支付密码错误";
                }
                tokens.remove(f.get("merchantToken"));
                data.put("payStatus", status(check[1]));
                return null;
            default:
                return "未知请求 " + step;
        }
    }

    private static String sendCode(String mobile, Map<String, Object> data) {
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        data.put("verifyType", "sms");
        data.put("maskMobile", mask(mobile));
        return null;
    }

    private static Card boundCard(String mobile) {
        for (Card card : cards.values()) {
            if (card.bound && card.mobile.equals(mobile)) {
                return card;
            }
        }
        return null;
    }

    private static Card cardById(String id, String mobile) {
        for (Card card : cards.values()) {
            if (card.bound && card.id.equals(id) && card.mobile.equals(mobile)) {
                return card;
            }
        }
        return null;
    }

    private static Map<String, Object> info(Card card) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bankCardSource", "BOUND");
        info.put("bankCardId", card.id);
        info.put("bankCardType", card.type);
        return info;
    }

    private static String status(String tradeNum) {
        return tradeNum != null && paid.contains(tradeNum) ? "PAID" : "UNPAID";
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The server's public key, made once. */
    private static synchronized String certificate() throws NoSuchAlgorithmException {
        if (certificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            certificate = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        }
        return certificate;
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
