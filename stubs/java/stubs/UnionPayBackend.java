/*
 * Stand-in for the UnionPay pay control's servers (com.unionpay):
 *   /unionpay/config  (mode, or): the launch configs of the mode, {"sign", "configs"}: configs is
 *                     the Base64 of a JSON array of entries {"sort", "class"[, "package", "url"
 *                     (a path on this server)]},
 *                     sign the Base64 RSA block (the mode's private key below) over
 *                     Base64(hex SHA-256(configs + or)).
 *   /unionpay/order   (tn): the tn's order {"merchant", "amount", "cards"}.
 *   /unionpay/pay     (tn, card): {"paid"}; unpaid unless a test called setPaid(tn).
 *   /unionpay/result  (key = a tn): the tn's pay state {"tn", "paid"}; 404 for an unknown one.
 *   /unionpay/wap     (tn): the WAP pay page, which pays through /unionpay/pay and hands its
 *                     result to the app's bridge "UPPay".
 * Orders come from newOrder; unknown tns get {"error"}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class UnionPayBackend implements HttpHandler {

    /** The config servers' private keys by mode: 0 production ("00"), 1 test ("01"). */
    private static final String[] CONFIG_KEYS = {
            "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMIgk8PeZcAb7IPHYM5PXawqhWOzgdiguxqc/kabPp5AgCDQWFAVJeFPdc+HKkfk9EulTgdLDCNtzZrup80JFy6f/d6i7yueJyZCC198k8q8KhjANesyLqfWOxt+mUeimeVqMzTT09e9B0bweI9J8D4HDGmRB2YVk+C1AXrdt3PzAgMBAAECgYEAhYUKnSmWKnAKWQkFGGGWOBh27oBEys6iYkegzMdyZj5O4kLquwoQp8uTaE27Uv+y12S3KmT/0E5xoCKN34RlIEW3+ic++p5QUlSfQ1c0ISvneiEINBAXMqJiTuxfDYItkmEN39P3vNejb9KOYits6MT5nGiX168/kCRLUVns9cECQQDlilE9gCqKlFk5nQffq/S2RnkJ1lOqR2WnSEjnkqMyDM9uL7YAsaI1b6nVVoITKgz+iUEIO1rq5lTqgqve2np5AkEA2IE6kuJfzL9M23Ei/GOTDXNGnNlIHCMgJOEkJvNptW9SvO00cC4V6S8G3aulP/UIhI6w2QKQNCe+yrnAFgWGywJAbo/cJ8JnO07PV2fi1gLOoUl6nZllvTwco6G2tAw2nTH8a/eBM/5bwl9hr4e2qaJ0ldnowB1O4pxFRJviSzpzCQJBAKSkcZStzch4WcwvFznzxypdVX+FxM6Q76rcA5ATX3n4NGUzxcLhaQwxFPmRxFME1ftoP5hn2J2w8+hapXaZsU0CQCrEh0Kl1eki6H0ktPOxFgo8vFGJu8YJdzC9r06RzIL44X6OvYpa3ztV5JRwaFoyEe+z02RZwkD5QNDYVZEDxtQ=",
            "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAK2ut2Gbouii7HBp4nf3U8Wv88nKfABnk6QvcmyNpkTOGnUsyV9ppDGJDt5DmbZtkmVqZ0Fo+OPdJLK4FOnAnPTyZUHrTc5I/TJxemd1xzkzSSjAaleLsasVLMt2iz1W8AJhUdgnlZFR4kJg9nBbzAoxvKJMPAp+CSswTipHkAEjAgMBAAECgYA0APdpo3dA3t+avSmRMB4GOCvvxNAiMuEzLP2+4R7ixS+I3DMjfXcrWdV42Zbh16cY9KYcILk9SQ7e8F1arFCSTL0kHOCbAY5g4qOKoa9sgLb05hEPxPxNtH1VyqsAKHz+ipUcNVOP3RqOkTONyJUNNeRuXlbN3ENB//zYU39UqQJBAN35NlhGKReRrNAQdQDlQNXvNbfxi72309m1TD+5c2nCTu8xtduVnCVvApZ+r8f/ktO3YQ9grI8N6frLHo7mwIcCQQDITnIqy/LdxxKNYf+knfJB4jtmAvewwIwQfjY/kB4vBO6dUzl5SQMpyIjdPUErTZWbwitZhDsMQUTLH93cR+2FAkEAsw6POhIOn8aRQp2j5H8KGAkIqkMc2INrT1kiEt2ELjHh/q1455L+DGxKCCBVp92QEV0B3Ke9SwCMWBR1qAyYDQJBALh4pmQLmAvvfoJ+sjUk0Ssj8pgsO3iom1XFJqi7TVD4NdjmAJRWTXd5m7JE63O57AKae9nhEZBju7tmCakJBRECQQCpzZJvdgvZRCLzg/v7b9qRmGbGlOKZUrEi2I17UOeq1wanpmFicUv8DjZ6Adb4xA5WLZefX0EOK9VVU1AJTb/8"};

    /** The cards a payer may choose from. */
    private static final String[] CARDS = {"工商银行 借记卡 尾号0427", "招商银行 信用卡 尾号6618"};

    /** The launch configs served for every mode (a JSON array); tests set it. */
    public static volatile String configs = "[]";

    /** Orders by tn: merchant, amount. */
    private static final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();

    private static final Set<String> paid = java.util.Collections.synchronizedSet(new HashSet<String>());

    private static final AtomicLong lastTn = new AtomicLong(201608150000000000L);

    /** A new unpaid order; returns its tn. */
    public static String newOrder(String merchant, String amount) {
        String tn = Long.toString(lastTn.incrementAndGet());
        orders.put(tn, new String[] {merchant, amount});
        return tn;
    }

    /** Only a test calls this: the tn's order is paid. */
    public static void setPaid(String tn) {
        paid.add(tn);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = StubServer.form(exchange);
            String path = exchange.getRequestURI().getPath();
            String tn = form.get("tn");
            String[] order = tn == null ? null : orders.get(tn);
            if (path.equals("/unionpay/config")) {
                reply(exchange, config(form.get("mode"), form.get("or")));
            } else if (path.equals("/unionpay/result")) {
                String key = form.get("key");
                if (key == null || !orders.containsKey(key)) {
                    StubServer.reply(exchange, 404, "text/plain", "unknown key");
                } else {
                    reply(exchange, "{\"tn\":\"" + key + "\",\"paid\":" + paid.contains(key) + "}");
                }
            } else if (order == null) {
                reply(exchange, "{\"error\":\"订单不存在\"}");
            } else if (path.equals("/unionpay/order")) {
                reply(exchange, "{\"merchant\":\"" + order[0] + "\",\"amount\":\"" + order[1]
                        + "\",\"cards\":[\"" + String.join("\",\"", CARDS) + "\"]}");
            } else if (path.equals("/unionpay/pay")) {
                if (!java.util.Arrays.asList(CARDS).contains(form.get("card"))) {
                    reply(exchange, "{\"error\":\"无此卡\"}");
                } else {
                    reply(exchange, "{\"paid\":" + paid.contains(tn) + "}");
                }
            } else if (path.equals("/unionpay/wap")) {
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", wapPage(tn, order));
            } else {
                StubServer.reply(exchange, 404, "text/plain", "no such endpoint");
            }
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", json);
    }

    /** The configs and their sign for the mode and the client's "or". */
    private static String config(String mode, String or) throws Exception {
        String list = configs;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((list + or).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CONFIG_KEYS[Integer.parseInt(mode)]))));
        Base64.Encoder base64 = Base64.getEncoder();
        String sign = base64.encodeToString(cipher.doFinal(
                base64.encode(hex.toString().getBytes(StandardCharsets.UTF_8))));
        return "{\"sign\":\"" + sign + "\",\"configs\":\""
                + base64.encodeToString(list.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    private static String wapPage(String tn, String[] order) {
        return "<html><head><meta charset=\"utf-8\"><title>银联在线支付</title></head><body>"
                + "<p>商户：" + order[0] + "</p><p>订单号：" + tn + "</p><p>金额：" + order[1] + " 元</p>"
                + "<button onclick=\"pay()\">支付</button><script>"
                + "function pay(){UPPay.call('paying','true');var x=new XMLHttpRequest();"
                + "x.open('POST','/unionpay/pay');x.onload=function(){var r=JSON.parse(x.responseText);"
                + "UPPay.call('paying','false');UPPay.call('payResult',JSON.stringify({resultCode:"
                + "r.paid?'success':'fail',resultData:x.responseText}));};"
                + "x.send('tn=" + tn + "&card='+encodeURIComponent('" + CARDS[0] + "'));}"
                + "function onBridgeResult(r){console.log(r);}</script></body></html>";
    }
}
