/*
 * Stand-in for the game SDK's (com.galnovio.sdk) user centre and recharge server, under
 * /galnovio/: sign-in (any well-formed account; a new name is registered with its password),
 * token check, account completion (binding a mobile number), SDK version check, the login
 * screen's ad (its link and a plain image), recharge orders (they stay unpaid: only a test's own
 * setPaid call pays one) and the junka order query. Under /uc_server/ it is the Weibo sign-in
 * page, which signs in the Weibo name it is given and hands the account to the page's bridge
 * weibologinCallback.onLogin.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

public class GalnovioUserCentre implements HttpHandler {
    /** The SDK version code the server offers. */
    public static final int LATEST_VERSION = 2;

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private static final AtomicLong ids = new AtomicLong(10000);
    private static volatile String lastOrder;

    static final class Account {
        long uid;
        String name, password, mobile, token;
    }

    static final class Order {
        String type;
        int amount;
        boolean paid;
    }

    /** A test's own call: the order is paid. */
    public static void setPaid(String order) {
        orders.get(order).paid = true;
    }

    /** The id of the last order made. */
    public static String lastOrder() {
        return lastOrder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> f = StubServer.form(exchange);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path) {
            case "/galnovio/login":
                answer = signIn(f.get("account"), f.get("password"));
                break;
            case "/galnovio/token":
                answer = user(byToken(f.get("token")));
                break;
            case "/galnovio/complete":
                Account account = byToken(f.get("token"));
                if (account != null && !String.valueOf(f.get("mobile")).matches("1\\d{10}")) {
                    answer = error(4, "手机号格式错误");
                    break;
                }
                if (account != null) {
                    account.mobile = f.get("mobile");
                }
                answer = user(account);
                break;
            case "/galnovio/version":
                boolean update = Integer.parseInt(f.get("version")) < LATEST_VERSION;
                answer = "{\"code\":0,\"update\":" + update + ",\"name\":\"" + LATEST_VERSION + ".0\"}";
                break;
            case "/galnovio/ad":
                answer = "{\"code\":0,\"image\":\"" + host + "/galnovio/ad/image\",\"url\":\"" + host + "/galnovio/ad/page\"}";
                break;
            case "/galnovio/ad/image":
                StubServer.reply(exchange, 200, "image/png", adImage());
                return;
            case "/galnovio/ad/page":
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><img src=\"/galnovio/ad/image\"></body></html>");
                return;
            case "/galnovio/recharge":
                answer = recharge(f);
                break;
            case "/galnovio/junka":
                Order order = orders.get(String.valueOf(f.get("order")));
                answer = "{\"code\":0,\"paid\":" + (order != null && order.paid) + "}";
                break;
            case "/uc_server/weibo_login/jump.php":
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", weiboPage(f.get("name")));
                return;
            default:
                StubServer.reply(exchange, 404, "text/plain", "not found");
                return;
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", answer);
    }

    /** Signs in a well-formed account; a name not seen before is registered with the password. */
    private static synchronized String signIn(String name, String password) {
        if (name == null || !name.matches("\\w{4,20}") || password == null || password.length() < 6) {
            return error(1, "账号或密码格式错误");
        }
        Account account = accounts.get(name);
        if (account == null) {
            account = register(name, password);
        } else if (!password.equals(account.password)) {
            return error(2, "密码错误");
        }
        account.token = UUID.randomUUID().toString();
        return user(account);
    }

    private static Account register(String name, String password) {
        Account account = new Account();
        account.uid = ids.incrementAndGet();
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        return account;
    }

    private static Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static String user(Account account) {
        if (account == null) {
            return error(3, "登录已失效");
        }
        return "{\"code\":0,\"uid\":" + account.uid + ",\"name\":\"" + account.name + "\",\"token\":\"" + account.token
                + "\",\"complete\":" + (account.mobile != null) + "}";
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    /** Makes an unpaid order of a signed-in user; a phone card needs its number and password. */
    private static String recharge(Map<String, String> f) {
        if (byToken(f.get("token")) == null) {
            return error(3, "登录已失效");
        }
        String type = f.get("type");
        int amount;
        try {
            amount = Integer.parseInt(f.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!Arrays.asList("alipay", "g", "mo9", "phonecard", "junka").contains(type) || amount <= 0
                || "phonecard".equals(type) && (isEmpty(f.get("card_no")) || isEmpty(f.get("card_password")))) {
            return error(5, "订单信息错误");
        }
        Order order = new Order();
        order.type = type;
        order.amount = amount;
        String id = "G" + ids.incrementAndGet();
        orders.put(id, order);
        lastOrder = id;
        return "{\"code\":0,\"order\":\"" + id + "\",\"paid\":false,\"message\":\"订单" + id + "未支付\"}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Without a name, the sign-in form; with one, the signed-in account handed to the bridge. */
    private static synchronized String weiboPage(String name) {
        if (name == null || !name.matches("\\w{1,20}")) {
            return "<html><body><form><input name=\"name\"><input type=\"submit\" value=\"微博登录\"></form></body></html>";
        }
        Account account = accounts.get("weibo_" + name);
        if (account == null) {
            account = register("weibo_" + name, null);
        }
        account.token = UUID.randomUUID().toString();
        return "<html><body><script>weibologinCallback.onLogin('" + user(account) + "');</script></body></html>";
    }

    private static byte[] adImage() throws IOException {
        BufferedImage image = new BufferedImage(666, 354, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 666; x++) {
            for (int y = 0; y < 354; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
