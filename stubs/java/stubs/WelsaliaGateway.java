/*
 * Stand-in for the card-payment plugin's payment gateway (com.welsalia.plugin). At
 * /welsalia/gateway it answers, by service_type, the channel query (routed by merchant code) and
 * the quick-pay services: bound cards of a mobile number, supported banks, SMS code send and
 * resend, pay verify. At /welsalia/agreement it serves the quick-pay agreement page.
 * A request's data comes in "signature", encrypted with the gateway's public key (the one the
 * plugin holds); each answer's digital_sign is SHA1withRSA with the private key below, and the
 * UnionPay tn is encrypted with it. Pay verify answers unpaid unless a test called setPaid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class WelsaliaGateway implements HttpHandler {

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAN7Ldv0y5AOfH26lkV/+kqN/Atvw8lE15G0wzMuO7UrgdzECjCPYLAwSrJwdWrkM4XYqjFv67bxPP3z4eT/56z2doz06IuK1RWKOJrmzLkFbvofpsPVfiE0D1KZTOpne0MTKTvcwmiZxqx7dZcwKi7fPG2X5+hvTXYyEy2DtCzT1AgMBAAECgYAoFzLNMygmoq6USYTUYkne088e5sej52+4Wkyv4INAsw2fqxauqIqcjYuz9/BIVlIH4nYpYwj+lsAU691drsoukTKgAZ3waIcsVRYLp44smAM2hqEqjd/ak20b5OaEdYnPLoJqBJS3aX5UGA9MVkK0Dil98pfaIJqvqia6toqR4QJBAPnVKxGIBHQgnzWXqbSQqHKdv0ibrvtHXw8nx6LmO94J8o7BT6m2q2DNv1H1u0HzHGKTbn33dJ8jzFsHjhj5C+kCQQDkS23TS2U5L5kpfPa8QjRKfeByM3HfFtQNYrWH1elYGey7HfpiuquUB2MCbm3KEkW/B9LAw2cXSwvA0idUuhUtAkEA8gxkgMS+Q+CDP8IjymxIt1s8Q1WKb6uTXrSUx6+2mwYaOdLyoqP3YH+WeArTFS879gmPCH4iQDjHuf4U3v8TWQJAUxZQxlHuaT21lK/ybNn7hhECGw42J2d7jdObFfD4mCP3ULK8aipeP+XgVwYx1xWHZNtIDPgRER0zDd5uihufkQJASiasCQI7oJJN7qKwZBjhwXWrU98cRgiVX+wnp1oNwF5Ob/Rm6NPSPS7ez8yW3bSB/gMTzNg8qDYe4a1WvInUYA==";

    /** Merchant code, the gateway id its orders are routed to, merchant name. */
    private static final String[][] MERCHANTS = {
            {"1001", "3", "云途测试商户"},
            {"1002", "1", "银联测试商户"},
            {"1003", "0", "未开通商户"}};

    /** Supported banks: channel id, bank name, bank code, card type (1 credit, 0 debit), channel code. */
    private static final String[][] BANKS = {
            {"21", "招商银行", "CMB", "1", "QP_CMB_C"},
            {"22", "建设银行", "CCB", "1", "QP_CCB_C"},
            {"11", "工商银行", "ICBC", "0", "QP_ICBC_D"},
            {"12", "建设银行", "CCB", "0", "QP_CCB_D"}};

    private static final SecureRandom RANDOM = new SecureRandom();

    static class Order {
        String merchantCode, orderNo, amount, time, token, orderKey, orderId, code;
        boolean paid;
    }

    /** Orders by order number. */
    private static final Map<String, Order> orders = new HashMap<String, Order>();

    /** Bound cards by mobile number: bank code, bank name, card number, card type, bind id. */
    private static final Map<String, List<String[]>> cards = new HashMap<String, List<String[]>>();

    /** Binds a card to a mobile number and returns its bind id. */
    public static synchronized String bindCard(String mobile, String bankCode, String cardNo, String cardType) {
        String bankName = null;
        for (String[] bank : BANKS) {
            if (bank[2].equals(bankCode)) {
                bankName = bank[1];
            }
        }
        if (!cards.containsKey(mobile)) {
            cards.put(mobile, new ArrayList<String[]>());
        }
        String bindId = "B" + (100000 + RANDOM.nextInt(900000));
        cards.get(mobile).add(new String[] {bankCode, bankName, cardNo, cardType, bindId});
        return bindId;
    }

    /** The SMS code last sent for an order. */
    public static synchronized String smsCode(String orderNo) {
        return orders.get(orderNo).code;
    }

    /** Marks an order paid, as a bank's payment would. */
    public static synchronized void setPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/agreement")) {
            StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>云途快捷支付协议</h3>"
                    + "<p>用户开通快捷支付后，凭短信验证码即可使用已绑定的银行卡付款。</p></body></html>");
            return;
        }
        Map<String, String> form = StubServer.form(exchange);
        String answer;
        synchronized (WelsaliaGateway.class) {
            Map<String, String> source;
            try {
                source = source(form.get("signature"));
            } catch (Exception e) {
                source = null;
            }
            answer = source == null ? fail("ILLEGAL_REQUEST", "", true) : answer(form.get("service_type"), source, form);
        }
        StubServer.reply(exchange, 200, "text/xml; charset=utf-8", answer);
    }

    private static String answer(String service, Map<String, String> src, Map<String, String> form) throws IOException {
        if ("mobile_pay_channel".equals(service)) {
            return channel(src, form);
        }
        Order order = orders.get(src.get("order_no"));
        if (order == null || !order.merchantCode.equals(src.get("merchant_code"))
                || !order.token.equals(src.get("token"))
                || (src.containsKey("order_id") && !src.get("order_id").equals(order.orderId))) {
            return fail("ORDER_NOT_EXIST", "", !"mobile_pay_getgateway_channels".equals(service));
        }
        order.token = Long.toHexString(RANDOM.nextLong());
        String mobile = src.get("mobile_num");
        if ("mobile_pay_getSign".equals(service)) {
            StringBuilder body = new StringBuilder(el("is_success", "T") + el("token", order.token));
            if (cards.containsKey(mobile)) {
                for (String[] card : cards.get(mobile)) {
                    body.append("<bank>").append(el("bank_code", card[0])).append(el("bank_name", card[1]))
                            .append(el("act_id", card[2])).append(el("card_type", card[3]))
                            .append(el("bind_id", card[4])).append("</bank>");
                }
            }
            return signed(body.toString(), "T" + order.token);
        } else if ("mobile_pay_getgateway_channels".equals(service)) {
            StringBuilder body = new StringBuilder(el("is_success", "T") + el("token", order.token));
            for (String[] bank : BANKS) {
                body.append("<paychannel>").append(el("name", bank[1])).append(el("id", bank[0]))
                        .append(el("bank_code", bank[2])).append(el("card_type", bank[3]))
                        .append(el("channel_code", bank[4])).append("</paychannel>");
            }
            return signed(body.toString(), "T" + order.token);
        } else if ("mobile_pay_plus".equals(service)) {
            if (!bound(mobile, src.get("bind_id"))) {
                if (bankName(src.get("bank_code")) == null || src.get("act_id") == null
                        || src.get("real_name") == null || src.get("id_code") == null) {
                    return fail("CARD_NOT_EXIST", order.token, true);
                }
                bindCard(mobile, src.get("bank_code"), src.get("act_id"), src.get("card_type"));
            }
            order.orderId = "W" + order.orderNo + (1000 + RANDOM.nextInt(9000));
            order.code = String.valueOf(100000 + RANDOM.nextInt(900000));
            return signed(el("is_success", "T") + el("token", order.token) + el("merchant_code", order.merchantCode)
                    + el("order_id", order.orderId) + el("order_amount", order.amount),
                    "T" + order.token + order.merchantCode + order.orderId + order.amount);
        } else if ("mobile_pay_getcode".equals(service) && order.code != null) {
            order.code = String.valueOf(100000 + RANDOM.nextInt(900000));
            return signed(el("is_success", "T") + el("token", order.token), "T" + order.token);
        } else if ("mobile_pay_verify".equals(service) && order.code != null) {
            if (!order.code.equals(src.get("verify_code"))) {
                return fail("VERIFY_CODE_ERROR", order.token, true);
            }
            if (!order.paid) {
                return fail("ORDER_UNPAID", order.token, true);
            }
            return signed(el("is_success", "T") + el("merchant_code", order.merchantCode) + el("token", order.token)
                    + el("order_id", order.orderId) + el("order_no", order.orderNo)
                    + el("order_amount", order.amount) + el("date", order.time),
                    "T" + order.merchantCode + order.orderId + order.orderNo + order.amount);
        }
        return fail("ILLEGAL_REQUEST", order.token, true);
    }

    /** The channel query: a new order, routed by its merchant code. */
    private static String channel(Map<String, String> src, Map<String, String> form) {
        String[] merchant = null;
        for (String[] each : MERCHANTS) {
            if (each[0].equals(src.get("merchant_code"))) {
                merchant = each;
            }
        }
        if (merchant == null) {
            return signed(el("is_success", "F") + el("error_code", "MERCHANT_NOT_EXIST"), "FMERCHANT_NOT_EXIST");
        }
        Order order = new Order();
        order.merchantCode = merchant[0];
        order.orderNo = src.get("order_no");
        order.amount = src.get("order_amount");
        order.time = form.get("order_time");
        order.token = Long.toHexString(RANDOM.nextLong());
        order.orderKey = Long.toHexString(RANDOM.nextLong());
        orders.put(order.orderNo, order);
        String gateway = merchant[1];
        String head = el("is_success", "T") + el("gatewayid", gateway) + el("merchantname", merchant[2]);
        if (gateway.equals("1") || gateway.equals("2")) {
            String tn = encrypt(UnionPayBackend.newOrder(merchant[0], order.amount));
            return signed(head + el("tn", tn), "T" + gateway + tn);
        } else if (gateway.equals("3")) {
            return signed(head + el("token", order.token) + el("orderkey", order.orderKey),
                    "T" + order.token + gateway + order.orderKey);
        }
        return signed(head, "T");
    }

    private static boolean bound(String mobile, String bindId) {
        if (cards.containsKey(mobile)) {
            for (String[] card : cards.get(mobile)) {
                if (card[4].equals(bindId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String bankName(String bankCode) {
        for (String[] bank : BANKS) {
            if (bank[2].equals(bankCode)) {
                return bank[1];
            }
        }
        return null;
    }

    /** A refusal; the token is part of the signed text where the service signs it. */
    private static String fail(String code, String token, boolean withCode) {
        return signed(el("is_success", "F") + el("error_code", code) + el("token", token),
                withCode ? "F" + token + code : "F");
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;"))
                + "</" + name + ">";
    }

    private static String signed(String body, String signedText) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><welsalia>" + body + el("digital_sign", sign(signedText))
                + "</welsalia>";
    }

    /** digital_sign: SHA1withRSA with the gateway's private key, Base64. */
    public static String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey());
            signature.update(text.getBytes("utf-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes("utf-8"), 117));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's data: {key:"value",...} decrypted from its signature field. */
    private static Map<String, String> source(String signature) throws Exception {
        String text = new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(signature), 128), "utf-8");
        Map<String, String> source = new HashMap<String, String>();
        Matcher field = Pattern.compile("(\\w+):\"([^\"]*)\"").matcher(text);
        while (field.find()) {
            source.put(field.group(1), field.group(2));
        }
        return source;
    }

    private static byte[] crypt(int mode, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, privateKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }
}
