/*
 * Stand-in for the FenteNix pay SDK's servers (com.fentenix): the pay server (cashier data,
 * result query, account binding), the billing service of its pay channels, the stats server
 * and the ad image. Requests are the SDK's JSON (header and fields in one object), answers are
 * JSON in the same way. The billing service is a plain stand-in: an order stays unpaid unless a
 * test's own call sets it paid (setPaid).
 *
 *   POST /fentenix/pay/cashier  order fields cporderid, waresname, price (fen), appuserid; AppID
 *   POST /fentenix/pay/pay      OrderID, PayType, Price
 *   POST /fentenix/pay/query    OrderID
 *   POST /fentenix/pay/bind     LoginName
 *   POST /fentenix/stats        {Header:{AppID..}, Events:[{Event..}]}
 *   GET  /fentenix/ad.png       the ad image, a solid placeholder
 *   GET  /agpage/payAgreement.html  the pay agreement page
 *
 * Registered in StubServer.register().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FenteNixServer implements HttpHandler {

    /** Pay channels by PayType: name, Discount (percent payable), recommend text, message. */
    private static final Map<Integer, String[]> CHANNELS = new LinkedHashMap<Integer, String[]>();
    static {
        CHANNELS.put(401, new String[] {"支付宝", "100", "推荐", ""});
        CHANNELS.put(403, new String[] {"微信支付", "100", "", ""});
        CHANNELS.put(502, new String[] {"财付通", "95", "", ""});
        CHANNELS.put(4, new String[] {"银联卡", "100", "", "支持信用卡、储蓄卡"});
        CHANNELS.put(30, new String[] {"中国移动话费", "100", "", ""});
        CHANNELS.put(31, new String[] {"中国联通话费", "100", "", ""});
        CHANNELS.put(32, new String[] {"中国电信话费", "100", "", ""});
        CHANNELS.put(1, new String[] {"神州付充值卡", "100", "", ""});
    }

    /** Merchants (AppID) and the pay channels each has opened. */
    private static final Map<String, int[]> MERCHANTS = Map.of(
            "1001", new int[] {401, 403, 502, 4, 30, 31, 32, 1},
            "1002", new int[] {401, 403});

    /** Prepaid card face values on sale, in fen. */
    private static final int[] CARDS = {1000, 3000, 5000, 10000};

    private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private static final Set<String> bound = ConcurrentHashMap.newKeySet();
    private static final List<String> events = new CopyOnWriteArrayList<String>();
    private static final AtomicInteger serial = new AtomicInteger();

    static final class Order {
        String id, appId, cpOrderId, loginName;
        int price, payType, queries;
        volatile boolean paid;
    }

    /** A test's own call: the billing service has the merchant's order cpOrderId paid. */
    public static void setPaid(String cpOrderId) {
        order(cpOrderId).paid = true;
    }

    /** How many result queries the order cpOrderId has had. */
    public static int queries(String cpOrderId) {
        return order(cpOrderId).queries;
    }

    /** The stats events received, as "AppID:event". */
    public static List<String> events() {
        return events;
    }

    private static Order order(String cpOrderId) {
        for (Order order : orders.values()) {
            if (order.cpOrderId.equals(cpOrderId)) {
                return order;
            }
        }
        throw new IllegalArgumentException("no order " + cpOrderId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/agpage/payAgreement.html")) {
            StubServer.reply(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h3>支付服务协议</h3><p>付款即表示同意本协议。</p></body></html>");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/fentenix/".length());
        if (path.equals("ad.png")) {
            BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(0x1E88E5));
            graphics.fillRect(0, 0, 320, 120);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServer.reply(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        String json = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        String answer;
        if (path.equals("pay/cashier")) {
            answer = cashier(json, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if (path.equals("pay/pay")) {
            answer = pay(json);
        } else if (path.equals("pay/query")) {
            answer = query(json);
        } else if (path.equals("pay/bind")) {
            answer = bind(json);
        } else if (path.equals("stats")) {
            Matcher event = Pattern.compile("\"Event\":\"([^\"]*)\"").matcher(json);
            while (event.find()) {
                events.add(field(json, "AppID") + ":" + event.group(1));
            }
            answer = "{\"RetCode\":0}";
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no such endpoint");
            return;
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", answer);
    }

    /** Opens an order and answers the cashier's data: fee, the merchant's channels, cards, account. */
    private static String cashier(String json, String self) {
        int[] payTypes = MERCHANTS.get(field(json, "AppID"));
        if (payTypes == null) {
            return error(1002, "应用未登记");
        }
        String cpOrderId = field(json, "cporderid"), waresName = field(json, "waresname"), price = field(json, "price");
        if (cpOrderId == null || waresName == null || price == null || !price.matches("[1-9][0-9]{0,8}")) {
            return error(1001, "订单参数错误");
        }
        Order order = new Order();
        order.id = "FN" + serial.incrementAndGet();
        order.appId = field(json, "AppID");
        order.cpOrderId = cpOrderId;
        order.price = Integer.parseInt(price);
        order.loginName = field(json, "appuserid");
        orders.put(order.id, order);

        List<String> types = new ArrayList<String>(), recs = new ArrayList<String>(), offDesc = new ArrayList<String>(), msgs = new ArrayList<String>();
        for (int payType : payTypes) {
            String[] channel = CHANNELS.get(payType);
            types.add("{\"PayType\":" + payType + ",\"PayTypeDesc\":" + quote(channel[0]) + ",\"Discount\":" + channel[1] + "}");
            if (!channel[2].isEmpty()) {
                recs.add(String.valueOf(payType));
                offDesc.add("\"" + payType + "\":" + quote(channel[2]));
            }
            if (!channel[3].isEmpty()) {
                msgs.add("\"" + payType + "\":" + quote(channel[3]));
            }
        }
        StringBuilder cards = new StringBuilder();
        for (int face : CARDS) {
            cards.append(cards.length() == 0 ? "" : ",").append(face);
        }
        String account = order.loginName == null ? "" : ",\"LoginName\":" + quote(order.loginName)
                + ",\"UserStatus\":\"R\",\"Open\":{\"Bind\":" + (bound.contains(order.loginName) ? 1 : 0) + "}";
        return "{\"RetCode\":0,\"OrderID\":" + quote(order.id) + ",\"WaresName\":" + quote(waresName)
                + ",\"FeeInfo\":{\"Price\":" + order.price + "},\"PayTypes\":[" + String.join(",", types)
                + "],\"OffRecs\":[" + String.join(",", recs) + "],\"OffDesc\":{" + String.join(",", offDesc)
                + "},\"PtypeDesc\":{" + String.join(",", msgs) + "},\"Activities\":[{\"Url\":" + quote(self + "/fentenix/notice")
                + "}],\"ADUrl\":" + quote(self + "/fentenix/ad.png") + ",\"Cards\":[" + cards + "]" + account + "}";
    }

    /** The pay channel takes the order; it is paid only once setPaid was called. */
    private static String pay(String json) {
        Order order = orders.get(String.valueOf(field(json, "OrderID")));
        if (order == null) {
            return error(6420, "订单不存在");
        }
        order.payType = Integer.parseInt(field(json, "PayType"));
        return "{\"RetCode\":0,\"OrderID\":" + quote(order.id) + "}";
    }

    /** Paid orders answer 0 with the pay server's sign; unpaid ones 6900, which the SDK asks again. */
    private static String query(String json) {
        Order order = orders.get(String.valueOf(field(json, "OrderID")));
        if (order == null) {
            return error(6420, "订单不存在");
        }
        order.queries++;
        if (!order.paid) {
            return error(6900, "未查到支付结果");
        }
        String data = "AppID=" + order.appId + "&CpOrderID=" + order.cpOrderId + "&OrderID=" + order.id
                + "&PayType=" + order.payType + "&Price=" + order.price;
        return "{\"RetCode\":0,\"OrderID\":" + quote(order.id) + ",\"Sign\":" + quote(sha256(data)) + "}";
    }

    /** Binds the game account; a second bind answers 3110. */
    private static String bind(String json) {
        String loginName = field(json, "LoginName");
        boolean first = bound.add(loginName);
        return "{\"RetCode\":" + (first ? 0 : 3110) + ",\"ErrMsg\":" + quote(first ? "" : "该账号已绑定")
                + ",\"Open\":{\"Bind\":1},\"OInfs\":[{\"LoginName\":" + quote(loginName) + "}]}";
    }

    private static String error(int code, String msg) {
        return "{\"RetCode\":" + code + ",\"ErrMsg\":" + quote(msg) + "}";
    }

    /** The string or number value of key in a JSON object, or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\":(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        StringBuilder value = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String sha256(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
