// Stand-in for the app's REST backend (not to be had here): the paths the app calls, on the JDK's
// HTTP server, with in-memory state seeded from stubs/backend.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are {"Status": "Success" | "Failed", "Message": ..., "Data": ...}. Every path but the
 * sign-in and the photos wants a token that the sign-in issued, after "Bearer"; without one the
 * reply is 401.
 */
public class Backend {
    /** The status an order must have before the driver may set each of these. */
    private static final Map<String, String> BEFORE = new HashMap<>();
    private static final String NO_ORDER = "الطلب غير موجود";

    static {
        BEFORE.put("shipping", "process");
        BEFORE.put("driver_arrived", "shipping");
        BEFORE.put("closed", "driver_arrived");
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> notifications = new LinkedHashMap<>();
    private JSONObject driver;
    /** While true, every request gets 503, as from a server that is down for a while. */
    public volatile boolean down;

    public Backend(int port) throws IOException, JSONException {
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Back to the state in the data file, with no token issued. */
    public synchronized void reset() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend.json").toPath()), StandardCharsets.UTF_8));
        driver = data.getJSONObject("driver");
        down = false;
        tokens.clear();
        orders.clear();
        notifications.clear();
        for (int i = 0; i < data.getJSONArray("orders").length(); i++) {
            JSONObject order = data.getJSONArray("orders").getJSONObject(i);
            orders.put(order.getString("order_id"), order);
        }
        for (int i = 0; i < data.getJSONArray("notifications").length(); i++) {
            JSONObject notification = data.getJSONArray("notifications").getJSONObject(i);
            notifications.put(notification.getString("push_not_id"), notification);
        }
    }

    /** A new token for the driver with this phone and password, or null. */
    public synchronized String signIn(String phone, String password) throws JSONException {
        if (!driver.getString("phone").equals(phone) || !driver.getString("password").equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** The order's stored fields and the prices worked out from its products. */
    public synchronized JSONObject order(String id) throws JSONException {
        JSONObject order = new JSONObject(orders.get(id).toString());
        double before = 0;
        for (int i = 0; i < order.getJSONArray("products").length(); i++) {
            before += Double.parseDouble(order.getJSONArray("products").getJSONObject(i).getString("product_price"));
        }
        double after = before - Double.parseDouble(order.getString("discount"));
        order.put("price_before_discount", number(before));
        order.put("price_after_discount", number(after));
        order.put("total_price", number(after + Double.parseDouble(order.getString("price_delivery"))
                + Double.parseDouble(order.getString("sales_tax")) + Double.parseDouble(order.getString("service_charges"))));
        return order;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                send(exchange, 503, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            if (path.matches("/photos/[\\w.]+")) {
                File photo = new File("stubs" + path);
                send(exchange, photo.isFile() ? 200 : 404, "image/png", photo.isFile() ? Files.readAllBytes(photo.toPath()) : new byte[0]);
                return;
            }
            Map<String, String> form = form(body);
            if (path.equals("/driver/login")) {
                String token = signIn(form.get("phone"), form.get("password"));
                reply(exchange, 200, token == null ? result("Failed", "رقم الجوال أو كلمة المرور غير صحيحة")
                        : result("Success", "تم تسجيل الدخول").put("Data", new JSONObject().put("token", token).put("user_id", driver.getString("id"))));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer\\s*", "").trim())) {
                reply(exchange, 401, result("Failed", "غير مصرح"));
                return;
            }
            JSONObject answer = route(exchange.getRequestMethod() + " " + path, form, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            reply(exchange, answer == null ? 404 : 200, answer == null ? result("Failed", "غير موجود") : answer);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(String request, Map<String, String> form, String contentType, byte[] body) throws JSONException {
        Matcher m;
        if (request.equals("GET /driver/orders")) {
            JSONArray list = new JSONArray();
            for (String id : orders.keySet()) {
                list.put(order(id));
            }
            return result("Success", "").put("Data", list);
        } else if (request.equals("GET /driver/push_notification")) {
            return result("Success", "").put("Data", new JSONArray(notifications.values()));
        } else if ((m = match("POST /driver/push_notification/(\\w+)/delete", request)) != null) {
            return notifications.remove(m.group(1)) == null ? result("Failed", "الإشعار غير موجود") : result("Success", "تم حذف الإشعار");
        } else if (request.equals("POST /change/mobile")) {
            if (!String.valueOf(form.get("mobile_number")).matches("\\d{9}")) {
                return result("Failed", "رقم الجوال غير صحيح");
            }
            return result("Success", "تم إرسال كود التفعيل").put("Data", new JSONObject().put("number_verify", String.format("%04d", random.nextInt(10000))));
        } else if (request.equals("POST /driver/order/status")) {
            return decide(orders.get(form.get("order_id")), String.valueOf(form.get("order_driver_status")));
        } else if ((m = match("GET /driver/order/(\\w+)", request)) != null) {
            return orders.containsKey(m.group(1)) ? result("Success", "").put("Data", order(m.group(1))) : result("Failed", NO_ORDER);
        } else if ((m = match("PUT /status/order/(\\w+)/bydriver", request)) != null
                || (m = match("PUT /driver/receive/order_status/(\\w+)", request)) != null) {
            JSONObject order = orders.get(m.group(1));
            String status = String.valueOf(form.get("order_status"));
            if (order == null || !order.getString("order_status").equals(BEFORE.get(status))) {
                return result("Failed", order == null ? NO_ORDER : "لا يمكن تغيير حالة الطلب");
            }
            order.put("order_status", status);
            return result("Success", "تم تحديث حالة الطلب");
        } else if ((m = match("POST /orders/(\\w+)/invoice", request)) != null) {
            JSONObject order = orders.get(m.group(1));
            byte[] invoice = part(contentType, body, "invoice");
            if (order == null || invoice == null || invoice.length == 0) {
                return result("Failed", order == null ? NO_ORDER : "الفاتورة مطلوبة");
            }
            order.put("is_invoice_attached", 1);
            return result("Success", "تم رفع الفاتورة");
        }
        return null;
    }

    /** The driver accepts or rejects an order that waits for an answer. */
    private JSONObject decide(JSONObject order, String decision) throws JSONException {
        if (order == null) {
            return result("Failed", NO_ORDER);
        }
        String current = order.getString("order_driver_status");
        if (!(current.isEmpty() || current.equals("waiting")) || !(decision.equals("accept") || decision.equals("reject"))) {
            return result("Failed", "تم الرد على هذا الطلب من قبل");
        }
        order.put("order_driver_status", decision);
        if (decision.equals("accept") && order.getString("order_status").equals("waiting")) {
            order.put("order_status", "process");
        }
        return result("Success", decision.equals("accept") ? "تم قبول الطلب" : "تم رفض الطلب");
    }

    private static Matcher match(String pattern, String request) {
        Matcher m = Pattern.compile(pattern).matcher(request);
        return m.matches() ? m : null;
    }

    private static JSONObject result(String status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // not a form (a multipart body): no fields
        }
        return form;
    }

    /** The content of the multipart body's part with this name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
