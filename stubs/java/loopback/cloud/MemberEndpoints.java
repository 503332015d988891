/*
 * Stand-in for the member services of the vendor's platform (com.ralranix.member.net.api.CloudApi:
 * member grades, the user's grade, orders and payment, discount cards) and for the two geo-service
 * calls of the member centre (com.ralranix.member.net.api.GeoApi: cloud storage size, data
 * distribution). Replies use the member envelope {status, message, data} (status 200 on success).
 * State lives in CloudStub tables:
 *   member.grades      the grade catalogue (the data-processing service's editions)
 *   member.userGrades  the grade a user holds: {user, grade_guid, expiretime, ...}
 *   member.cards       a user's discount cards: {user, coupon_guid, title, discount_one_product
 *                      (the grade it opens), period_of_validity (days), end_at (unix seconds),
 *                      is_used}
 *   member.transfers   transfer codes made when a card is shared
 *   member.orders      orders created: {user, guid, order_number, grade_guid, status, ...}
 *   member.storage     tiles a user keeps: {userGuid, tileSize}
 *   member.fields      a user's completed fields: {userGuid, name, uuid, area, ...}
 * A user is named by the guid of the account whose token (header "token", issued by AuthEndpoints)
 * the call carries; rows name it in "user" (in "userGuid" for the geo service). Payment never
 * completes here: pay hands out a WeChat prepay for the order and the order stays unpaid (status 0).
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import loopback.cloud.CloudStub.Call;
import loopback.cloud.CloudStub.Reply;

public final class MemberEndpoints {
    /** The data-processing service, the one member type the app sells. */
    public static final String TYPE_GUID = "a9619651-c219-4df1-8fb6-e163355ce0b1";
    public static final String TYPE_NAME = "数据处理服务";

    private static final AtomicLong SEQ = new AtomicLong();

    private MemberEndpoints() {
    }

    public static void install() {
        CloudStub.route("GET", "/api/member/getGradeLists", c -> withUser(c, user -> gradeList(c)));
        CloudStub.route("GET", "/api/member/getUserGrade", c -> withUser(c, MemberEndpoints::userGrade));
        CloudStub.route("POST", "/api/order/create", c -> withUser(c, user -> createOrder(c, user)));
        CloudStub.route("POST", "/api/order/pay", c -> withUser(c, user -> pay(c, user)));
        CloudStub.route("GET", "/api/order/getMyLists", c -> withUser(c, MemberEndpoints::orders));
        CloudStub.route("POST", "/api/xservice/coupon/get_list", c -> withUser(c, user -> cards(c, user)));
        CloudStub.route("POST", "/api/xservice/coupon/transfer", c -> withUser(c, user -> transfer(c, user)));
        CloudStub.route("POST", "/api/xservice/coupon/active", c -> withUser(c, user -> activate(c, user)));
        // The geo service's paths also carry geomatics.cloud's GeoApi calls (other "act" values):
        // those go on to the route registered before this one, if any.
        CloudStub.Handler block = earlier("GET", "/vdps/aerial/blockTask.shtml");
        CloudStub.Handler task = earlier("GET", "/uav/task.shtml");
        CloudStub.route("GET", "/vdps/aerial/blockTask\\.shtml",
                c -> "getUserStorageInfo".equals(c.param("act")) ? storage(c) : pass(block, c));
        CloudStub.route("GET", "/uav/task\\.shtml",
                c -> "spread".equals(c.param("act")) ? spread(c) : pass(task, c));
    }

    private static Reply pass(CloudStub.Handler next, Call call) throws Exception {
        return next == null ? Reply.status(404) : next.handle(call);
    }

    /** The handler that answers a path now (before this part's routes are added), or null. */
    @SuppressWarnings("unchecked")
    private static CloudStub.Handler earlier(String method, String path) {
        try {
            java.lang.reflect.Field f = CloudStub.class.getDeclaredField("ROUTES");
            f.setAccessible(true);
            for (Object route : (List<Object>) f.get(null)) {
                Class<?> c = route.getClass();
                java.lang.reflect.Field m = c.getDeclaredField("method"), p = c.getDeclaredField("path"),
                        h = c.getDeclaredField("handler");
                m.setAccessible(true);
                p.setAccessible(true);
                h.setAccessible(true);
                String rm = (String) m.get(route);
                if ((rm.equals("*") || rm.equalsIgnoreCase(method))
                        && ((java.util.regex.Pattern) p.get(route)).matcher(path).matches()) {
                    return (CloudStub.Handler) h.get(route);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no earlier route can be found: the other acts answer 404
        }
        return null;
    }

    private interface UserHandler {
        Reply handle(String user) throws Exception;
    }

    /**
     * Runs the handler for the account whose access token the call carries (header "token"), named
     * by its guid; a token the sign-in did not issue, or one that expired, gets the refusal
     * (status 4301 or 4304).
     */
    private static Reply withUser(Call call, UserHandler handler) throws Exception {
        String token = call.header("token");
        JsonObject account = AuthEndpoints.accountOf(token);
        if (account == null) return AuthEndpoints.refusal(token);
        return handler.handle(account.get("guid").getAsString());
    }

    static Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "success");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : CloudStub.GSON.toJsonTree(data));
        return Reply.json(o);
    }

    static Reply fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    // ---- grades ----

    /** The catalogue; the service's three editions are put in the first time it is read empty. */
    public static List<JsonObject> grades() {
        List<JsonObject> grades = CloudStub.table("member.grades");
        synchronized (grades) {
            if (grades.isEmpty()) {
                grades.add(grade(1, "平原版", "1999.00", "50G"));
                grades.add(grade(2, "山地版", "2999.00", "100G"));
                grades.add(grade(3, "全能版", "3999.00", "200G"));
            }
        }
        return grades;
    }

    private static JsonObject grade(int id, String name, String price, String storage) {
        JsonObject content = new JsonObject();
        content.addProperty("storage", storage);
        content.addProperty("mapexport", true);
        content.addProperty("2dmap", true);
        content.addProperty("3dmap", id >= 2);
        content.addProperty("2dmapfast", id != 2);
        content.addProperty("obstacledetect", id != 2);
        content.addProperty("mapnote", true);
        JsonObject function = new JsonObject();
        function.addProperty("id", id);
        function.addProperty("name", name);
        function.addProperty("description", name);
        function.add("content", content);
        JsonObject g = new JsonObject();
        g.addProperty("guid", UUID.randomUUID().toString());
        g.addProperty("type_guid", TYPE_GUID);
        g.addProperty("name", name);
        g.addProperty("price", price);
        g.addProperty("status", 1);
        g.add("function", function);
        return g;
    }

    static JsonObject gradeByGuid(String guid) {
        for (JsonObject g : grades()) if (g.get("guid").getAsString().equals(guid)) return g;
        return null;
    }

    private static Reply gradeList(Call call) {
        String type = call.param("type_guid");
        JsonArray lists = new JsonArray();
        for (JsonObject g : grades()) {
            if (type == null || type.equals(g.get("type_guid").getAsString())) lists.add(g);
        }
        JsonObject data = new JsonObject();
        data.add("lists", lists);
        return ok(data);
    }

    /** The grade the user holds and has not outlived: {grade, userGrade}, or {} with none. */
    private static Reply userGrade(String user) {
        JsonObject data = new JsonObject();
        JsonObject ug = heldGrade(user);
        if (ug != null) {
            JsonObject userGrade = ug.deepCopy();
            userGrade.remove("user");
            userGrade.remove("expire_ms");
            data.add("grade", gradeByGuid(str(ug, "grade_guid")));
            data.add("userGrade", userGrade);
        }
        return ok(data);
    }

    private static JsonObject heldGrade(String user) {
        long now = System.currentTimeMillis();
        for (JsonObject ug : CloudStub.table("member.userGrades")) {
            if (user.equals(str(ug, "user")) && (!ug.has("expire_ms") || ug.get("expire_ms").getAsLong() >= now)) return ug;
        }
        return null;
    }

    // ---- orders and payment ----

    private static Reply createOrder(Call call, String user) {
        JsonObject grade = gradeByGuid(call.param("grade_guid"));
        if (grade == null) return fail(400, "grade not found");
        JsonObject order = new JsonObject();
        order.addProperty("user", user);
        order.addProperty("guid", UUID.randomUUID().toString());
        order.addProperty("order_number",
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", SEQ.incrementAndGet()));
        order.addProperty("grade_guid", str(grade, "guid"));
        order.addProperty("name", str(grade, "name"));
        order.addProperty("type_name", TYPE_NAME);
        order.addProperty("total_fee", grade.get("price").getAsDouble());
        order.addProperty("status", 0);
        order.addProperty("updated_at", time(System.currentTimeMillis()));
        CloudStub.table("member.orders").add(order);
        JsonObject info = new JsonObject();
        info.add("guid", order.get("guid"));
        info.add("order_number", order.get("order_number"));
        info.add("total_fee", order.get("total_fee"));
        return ok(info);
    }

    /** Hands out a WeChat prepay for an unpaid order; nothing ever pays it, so it stays status 0. */
    private static Reply pay(Call call, String user) {
        JsonObject order = find("member.orders", "guid", call.param("guid"), user);
        if (order == null) return fail(400, "order not found");
        if (order.get("status").getAsInt() != 0) return fail(400, "order is not awaiting payment");
        // WeChat issues a prepay id from its own unified-order call; here it is built locally by
        // putting "wx" before the order number, so paying the same order twice always yields the
        // same id.
        String prepayId = "wx" + order.get("order_number").getAsString();
        order.addProperty("prepay_id", prepayId);
        JsonObject jsApi = new JsonObject();
        jsApi.addProperty("appId", "");
        jsApi.addProperty("mchId", "");
        jsApi.addProperty("prepayId", prepayId);
        jsApi.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        jsApi.addProperty("package", "prepay_id=" + prepayId);
        jsApi.addProperty("signType", "MD5");
        jsApi.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // With signType MD5, WeChat's JSAPI paySign is an MD5 digest over the sorted payment
        // fields and the merchant key. Here it is only the hex of Java's String.hashCode of the
        // prepay id joined to the user guid, at most eight hex digits rather than the thirty-two
        // of an MD5 digest.
        jsApi.addProperty("paySign", Integer.toHexString((prepayId + user).hashCode()));
        JsonObject data = new JsonObject();
        data.add("jsApi", jsApi);
        return ok(data);
    }

    private static Reply orders(String user) {
        JsonArray out = new JsonArray();
        List<JsonObject> rows = new ArrayList<>(CloudStub.table("member.orders"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!user.equals(str(rows.get(i), "user"))) continue;
            JsonObject o = rows.get(i).deepCopy();
            o.remove("user");
            out.add(o);
        }
        return ok(out);
    }

    // ---- discount cards ----

    /** The user's unused cards, one page of them. */
    private static Reply cards(Call call, String user) {
        int index = intParam(call, "page_index", 1);
        int size = intParam(call, "page_size", 20);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject card : CloudStub.table("member.cards")) {
            if (user.equals(str(card, "user")) && (!card.has("is_used") || card.get("is_used").getAsInt() == 0)) {
                mine.add(card);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < mine.size() && i < index * size; i++) {
            JsonObject c = mine.get(i).deepCopy();
            c.remove("user");
            page.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("recordCount", mine.size());
        data.addProperty("pageCount", (mine.size() + size - 1) / size);
        data.add("data", page);
        return ok(data);
    }

    /** A transfer code for one of the user's cards; whoever opens its page may claim the card. */
    private static Reply transfer(Call call, String user) {
        JsonObject card = find("member.cards", "coupon_guid", call.param("coupon_guid"), user);
        if (card == null) return fail(400, "coupon not found");
        JsonObject t = new JsonObject();
        t.addProperty("transfer_guid", UUID.randomUUID().toString());
        t.addProperty("coupon_guid", str(card, "coupon_guid"));
        t.addProperty("user", user);
        CloudStub.table("member.transfers").add(t);
        JsonObject data = new JsonObject();
        data.add("transfer_guid", t.get("transfer_guid"));
        return ok(data);
    }

    /**
     * Activates a card: it is used up and the user holds its grade for the card's days of
     * validity. A user who already holds a grade can't activate another card.
     */
    private static Reply activate(Call call, String user) {
        JsonObject card = find("member.cards", "coupon_guid", call.param("coupon_guid"), user);
        if (card == null) return fail(400, "coupon not found");
        if (card.has("is_used") && card.get("is_used").getAsInt() != 0) return fail(400, "coupon already used");
        if (card.has("end_at") && card.get("end_at").getAsLong() > 0
                && card.get("end_at").getAsLong() < System.currentTimeMillis() / 1000) {
            return fail(400, "coupon expired");
        }
        if (heldGrade(user) != null) return fail(400, "a service is already active");
        String gradeGuid = str(card, "discount_one_product");
        JsonObject grade = gradeByGuid(gradeGuid);
        if (grade == null) grade = grades().get(0);
        long days = card.has("period_of_validity") ? Long.parseLong(str(card, "period_of_validity").replaceAll("\\D", "")) : 365;
        long now = System.currentTimeMillis();
        long expire = now + TimeUnit.DAYS.toMillis(days);
        card.addProperty("is_used", 1);
        JsonObject ug = new JsonObject();
        ug.addProperty("user", user);
        ug.addProperty("guid", UUID.randomUUID().toString());
        ug.addProperty("type_guid", TYPE_GUID);
        ug.addProperty("grade_guid", str(grade, "guid"));
        ug.addProperty("order_guid", "");
        ug.addProperty("status", 1);
        ug.addProperty("expiretime", time(expire));
        ug.addProperty("created_at", time(now));
        ug.addProperty("expire_ms", expire);
        CloudStub.table("member.userGrades").add(ug);
        return ok(new JsonObject());
    }

    // ---- geo service: storage and data distribution ----

    private static Reply storage(Call call) {
        String guid = call.param("userGuid");
        long size = 0;
        for (JsonObject row : CloudStub.table("member.storage")) {
            if (guid != null && guid.equals(str(row, "userGuid"))) size += row.get("tileSize").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.addProperty("tileSize", size);
        data.addProperty("userGuid", guid);
        return ok(data);
    }

    private static Reply spread(Call call) {
        String guid = call.param("userUuid");
        JsonArray tasks = new JsonArray();
        double area = 0;
        for (JsonObject row : CloudStub.table("member.fields")) {
            if (guid == null || !guid.equals(str(row, "userGuid"))) continue;
            area += row.has("area") ? row.get("area").getAsDouble() : 0;
            JsonObject t = row.deepCopy();
            t.remove("userGuid");
            t.remove("area");
            tasks.add(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("completeAmount", tasks.size());
        data.addProperty("completeArea", area);
        data.add("tasks", tasks);
        return ok(data);
    }

    // ---- helpers ----

    private static JsonObject find(String table, String key, String value, String user) {
        if (value == null) return null;
        for (JsonObject row : CloudStub.table(table)) {
            if (value.equals(str(row, key)) && user.equals(str(row, "user"))) return row;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int intParam(Call call, String name, int def) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

}
