/*
 * Stand-in for the device-activation part's cloud services (com.ralranix.deviceactivation.network):
 * the platform sign-in (LoginApi), the device service (scan, detail, bind, activation-code check,
 * activation, worry-free plan price and purchase), invoices, receiving addresses and their area
 * tree, the upload token/key/URL service and the upload host for invoice photos (form upload, and
 * the chunked mkblk/bput/mkfile upload of files over the uploader's threshold), and the WeChat
 * pay service. Every answer is the ApiResult envelope {status, message, data}; a failure carries
 * "CODE:text" in message, as the app's HttpOKInterceptor splits it. State lives in CloudStub tables:
 *   users are the sign-in stand-in's accounts (AuthEndpoints.ACCOUNTS); a request is the user's
 *   when its token is one AuthEndpoints issued or one this platform sign-in issued:
 *   activation.tokens    {token, guid}
 *   activation.devices   {serial_number, type (1 P, 2 C), model_name, pic, key, activate_code,
 *                         bound_guid, activated, safeguard, plan_price, plan_time}
 *   activation.codes     {code, type ("1" activation, "2" safeguard), serial_number, used}
 *   activation.orders, activation.invoices, activation.addresses, activation.areas
 *                        {id, parent_id, name, lat_min, lat_max, lon_min, lon_max},
 *   activation.uploads   {key, size, owner}, activation.upload_blocks {ctx, block_size, received,
 *                        owner}, activation.upload_tokens and activation.upload_keys
 *                        {key (the uploaded object's key), uid (the resource id an invoice keeps)}.
 * Payment never completes: an order stays "unpaid".
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public final class ActivationEndpoints {
    private ActivationEndpoints() {
    }

    public static void install() {
        CloudStub.route("POST", "/api/login/password", ActivationEndpoints::login);
        CloudStub.route("GET", "/api/device/scan", c -> withUser(c, u -> scan(c, u)));
        CloudStub.route("GET", "/api/device/detail", c -> withUser(c, u -> detail(c, u)));
        CloudStub.route("POST", "/api/device/bind", c -> withUser(c, u -> bind(c, u)));
        CloudStub.route("POST", "/api/device/activation_code/check", c -> withUser(c, u -> checkCode(c, u)));
        CloudStub.route("POST", "/api/device/activate", c -> withUser(c, u -> activate(c, u)));
        CloudStub.route("POST", "/api/device/safeguard/price", c -> withUser(c, u -> price(c, u)));
        CloudStub.route("POST", "/api/device/safeguard/buy_activate", c -> withUser(c, u -> buy(c, u)));
        CloudStub.route("POST", "/api/wxpay/pay_info", ActivationEndpoints::payInfo);
        CloudStub.route("GET", "/api/invoice/list", c -> withUser(c, u -> ok(owned("activation.invoices", u))));
        CloudStub.route("POST", "/api/invoice/save", c -> withUser(c, u -> saveInvoice(c, u)));
        CloudStub.route("POST", "/api/invoice/delete", c -> withUser(c, u -> delete("activation.invoices", c.param("guid"), u)));
        CloudStub.route("GET", "/api/invoice/receiver", c -> withUser(c, u -> receiver(c, u)));
        CloudStub.route("GET", "/api/qiniu/token", c -> withUser(c, u -> uploadToken(u)));
        CloudStub.route("POST", "/api/qiniu/key", ActivationEndpoints::uploadKey);
        CloudStub.route("POST", "/api/qiniu/resource_urls", ActivationEndpoints::resourceUrls);
        CloudStub.route("POST", "/", ActivationEndpoints::upload);
        CloudStub.route("POST", "/mkblk/(\\d+)", c -> withUploadToken(c, t -> putChunk(c, t, null)));
        CloudStub.route("POST", "/bput/([^/]+)/(\\d+)", c -> withUploadToken(c, t -> putChunk(c, t, c.groups.get(0))));
        CloudStub.route("POST", "/mkfile/(\\d+)/.*", c -> withUploadToken(c, t -> makeFile(c, t)));
        CloudStub.route("GET", "/api/address/list", c -> withUser(c, u -> ok(owned("activation.addresses", u))));
        CloudStub.route("POST", "/api/address/save", c -> withUser(c, u -> saveAddress(c, u)));
        CloudStub.route("GET", "/api/address/delete", c -> withUser(c, u -> delete("activation.addresses", c.param("guid"), u)));
        CloudStub.route("GET", "/api/address/area", c -> withUser(c, u -> areas(c)));
        CloudStub.route("GET", "/api/address/location", ActivationEndpoints::location);
    }

    /** Issues a platform access token for the user with this guid (what LoginApi's sign-in hands out). */
    private static String issueToken(String guid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject row = new JsonObject();
        row.addProperty("token", token);
        row.addProperty("guid", guid);
        CloudStub.table("activation.tokens").add(row);
        return token;
    }

    private interface UserHandler {
        CloudStub.Reply handle(JsonObject user) throws Exception;
    }

    private static CloudStub.Reply withUser(CloudStub.Call call, UserHandler handler) throws Exception {
        String token = call.header("token");
        JsonObject user = token == null ? null : AuthEndpoints.accountOf(token);
        JsonObject session = find("activation.tokens", "token", token);
        if (user == null && session != null) user = find(AuthEndpoints.ACCOUNTS, "guid", str(session, "guid"));
        if (user == null) return fail(4304, "-1:token expired");
        return handler.handle(user);
    }

    private static CloudStub.Reply login(CloudStub.Call call) {
        JsonObject account = find(AuthEndpoints.ACCOUNTS, "username", call.param("username"));
        if (account == null || !str(account, "password").equals(call.param("password"))) {
            return fail(4303, "wrong user name or password");
        }
        JsonObject data = new JsonObject();
        data.addProperty("access_token", issueToken(str(account, "guid")));
        data.addProperty("refresh_token", UUID.randomUUID().toString());
        data.addProperty("expire_in", System.currentTimeMillis() / 1000 + 7200);
        for (String k : new String[]{"guid", "name", "username", "mobile", "icc", "avatar"}) {
            data.addProperty(k, str(account, k));
        }
        data.addProperty("id", account.has("id") ? account.get("id").getAsLong() : 0L);
        return ok(data);
    }

    // ---- devices ----

    private static JsonObject device(String serial) {
        return find("activation.devices", "serial_number", serial == null ? null : serial.trim());
    }

    private static CloudStub.Reply scan(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("code"));
        if (d == null) return fail(400, "-1:no device with this serial number");
        String bound = str(d, "bound_guid");
        if (!bound.isEmpty() && !bound.equals(str(user, "guid"))) return fail(400, "-2:the device belongs to another user");
        // 1: the user's activated device; 2: not yet bound; 3: bound, waiting for activation
        int flag = bound.isEmpty() ? 2 : bool(d, "activated") ? 1 : 3;
        JsonObject data = new JsonObject();
        data.addProperty("flag", flag);
        data.addProperty("pic", str(d, "pic"));
        data.addProperty("type", d.get("type").getAsInt());
        data.addProperty("model_name", str(d, "model_name"));
        data.addProperty("serial_number", str(d, "serial_number"));
        data.addProperty("key", bool(d, "key"));
        data.addProperty("activate_code", bool(d, "key") ? str(d, "activate_code") : "");
        data.addProperty("xcare_code", "");
        data.addProperty("xcare_intro", "");
        data.addProperty("safeguard_code", "");
        data.addProperty("safeguard_intro", "");
        data.addProperty("could_xcare", false);
        data.addProperty("could_safeguard", !str(d, "plan_price").isEmpty());
        data.addProperty("tips", bool(d, "safeguard") ? "safeguarded" : "");
        data.addProperty("extras_safeguard", false);
        return ok(data);
    }

    private static CloudStub.Reply detail(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("serial_number"));
        if (d == null || !str(d, "bound_guid").equals(str(user, "guid"))) return fail(400, "-1:not your device");
        JsonObject data = new JsonObject();
        for (String k : new String[]{"could_lock", "could_log", "could_setting", "could_xcare", "is_manager", "lock", "xcare_bag", "xcare_uav"}) {
            data.addProperty(k, false);
        }
        data.addProperty("is_ower", true);
        data.addProperty("is_user", true);
        data.addProperty("log_url", "");
        data.addProperty("manager", str(user, "name"));
        data.addProperty("owner", str(user, "name"));
        data.addProperty("user", str(user, "name"));
        data.addProperty("model_name", str(d, "model_name"));
        data.addProperty("name", str(d, "model_name"));
        data.addProperty("pic", str(d, "pic"));
        data.addProperty("serial_number", str(d, "serial_number"));
        data.addProperty("type", d.get("type").getAsInt());
        data.addProperty("xcare", bool(d, "safeguard") ? 1 : 0);
        data.addProperty("xcare_guid", "");
        return ok(data);
    }

    private static CloudStub.Reply bind(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("serial_number"));
        if (d == null) return fail(400, "-1:no device with this serial number");
        if (!str(d, "bound_guid").isEmpty()) return fail(400, "-2:the device is already bound");
        d.addProperty("bound_guid", str(user, "guid"));
        return ok(null);
    }

    /** An unused code of this type issued for this device (or for any device). */
    private static JsonObject code(String code, String type, String serial) {
        for (JsonObject c : CloudStub.table("activation.codes")) {
            if (str(c, "code").equals(code) && str(c, "type").equals(type) && !bool(c, "used")
                    && (str(c, "serial_number").isEmpty() || str(c, "serial_number").equals(serial))) return c;
        }
        return null;
    }

    private static CloudStub.Reply checkCode(CloudStub.Call call, JsonObject user) {
        String serial = call.param("serial_number");
        String type = call.param("type");
        JsonObject d = device(serial);
        if (d == null || !str(d, "bound_guid").equals(str(user, "guid"))) return fail(400, "-1:not your device");
        if (code(call.param("code"), type, serial) == null) return fail(400, "-1:the code is not valid");
        JsonObject data = new JsonObject();
        data.addProperty("code", call.param("code"));
        data.addProperty("type", type);
        return ok(data);
    }

    private static CloudStub.Reply activate(CloudStub.Call call, JsonObject user) {
        String serial = call.param("serial_number");
        JsonObject d = device(serial);
        if (d == null || !str(d, "bound_guid").equals(str(user, "guid"))) return fail(400, "-1:not your device");
        if (bool(d, "activated")) return fail(400, "-2:the device is already activated");
        String given = call.param("activate_code");
        JsonObject issued = code(given, "1", serial);
        if (!(bool(d, "key") && str(d, "activate_code").equals(given)) && issued == null) {
            return fail(400, "-1:wrong activation code");
        }
        String safe = call.param("safeguard_code");
        JsonObject safeRow = null;
        if (safe != null && !safe.isEmpty()) {
            safeRow = code(safe, "2", serial);
            if (safeRow == null) return fail(400, "-3:the safeguard code is not valid");
        }
        if (issued != null) issued.addProperty("used", true);
        if (safeRow != null) {
            safeRow.addProperty("used", true);
            d.addProperty("safeguard", true);
        }
        d.addProperty("activated", true);
        return ok(null);
    }

    private static CloudStub.Reply price(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("serial_number"));
        if (d == null || str(d, "plan_price").isEmpty()) return fail(400, "-1:no plan for this device");
        long bought = 0;
        for (JsonObject o : CloudStub.table("activation.orders")) {
            if (str(o, "sn").equals(str(d, "serial_number"))) bought++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("price", str(d, "plan_price"));
        data.addProperty("safeguard_time", str(d, "plan_time"));
        data.addProperty("buy_cnt", String.valueOf(bought));
        return ok(data);
    }

    private static CloudStub.Reply buy(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("sn"));
        if (d == null || !str(d, "bound_guid").equals(str(user, "guid"))) return fail(400, "-1:not your device");
        if (!bool(d, "key") || !str(d, "activate_code").equals(call.param("activate_code"))) {
            return fail(400, "-2:wrong activation code");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", "WF" + System.nanoTime());
        order.addProperty("owner", str(user, "guid"));
        order.addProperty("price", str(d, "plan_price"));
        for (String k : new String[]{"sn", "activate_code", "address_guid", "invoice_type", "invoice_guid"}) {
            order.addProperty(k, call.param(k) == null ? "" : call.param(k));
        }
        order.addProperty("state", "unpaid");
        CloudStub.table("activation.orders").add(order);
        return ok(order.get("order_no"));
    }

    private static CloudStub.Reply payInfo(CloudStub.Call call) {
        JsonObject order = find("activation.orders", "order_no", call.param("order_no"));
        if (order == null) return fail(400, "-1:no such order");
        JsonObject data = new JsonObject();
        data.addProperty("appId", "loopback");
        data.addProperty("mchId", "loopback-merchant");
        data.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("paySign", Integer.toHexString(str(order, "order_no").hashCode()));
        data.addProperty("prepayId", "prepay-" + str(order, "order_no"));
        data.addProperty("timeStamp", (int) (System.currentTimeMillis() / 1000));
        order.addProperty("prepay_id", "prepay-" + str(order, "order_no"));
        // the payment itself is never made here: the order stays unpaid
        return ok(data);
    }

    // ---- invoices, uploads ----

    private static CloudStub.Reply saveInvoice(CloudStub.Call call, JsonObject user) {
        String guid = call.param("guid");
        JsonObject row = guid == null || guid.isEmpty() ? null : find("activation.invoices", "guid", guid);
        if (row != null && !str(row, "owner").equals(str(user, "guid"))) return fail(400, "-1:not your invoice");
        String header = call.param("header");
        if (header == null || header.trim().isEmpty()) return fail(400, "-2:the invoice header is empty");
        boolean added = row == null;
        if (added) {
            row = new JsonObject();
            row.addProperty("guid", UUID.randomUUID().toString());
            row.addProperty("owner", str(user, "guid"));
            row.addProperty("enable", 1);
        }
        for (String k : new String[]{"header", "taxpayer_no", "bank_account", "bank_name", "company_phone", "company_address"}) {
            row.addProperty(k, call.param(k) == null ? "" : call.param(k));
        }
        row.addProperty("default", "true".equals(call.param("default")));
        row.addProperty("invoice_type", Integer.parseInt(call.param("invoice_type")));
        String images = call.param("st_img_json");
        row.add("st_img", images == null || images.isEmpty() ? new JsonArray() : JsonParser.parseString(images));
        if (added) CloudStub.table("activation.invoices").add(row);
        if (bool(row, "default")) clearDefault("activation.invoices", row, user);
        return ok(null);
    }

    private static CloudStub.Reply receiver(CloudStub.Call call, JsonObject user) {
        JsonObject d = device(call.param("serial_number"));
        JsonObject data = new JsonObject();
        data.addProperty("could_receive", d != null && str(d, "bound_guid").equals(str(user, "guid"))
                && bool(d, "activated") && bool(d, "safeguard"));
        return ok(data);
    }

    private static CloudStub.Reply uploadToken(JsonObject user) {
        JsonObject row = new JsonObject();
        // the photo store's token form: access key, signature, URL-safe Base64 of the put policy
        String policy = "{\"scope\":\"invoice\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        row.addProperty("uptoken", "loopback:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
        row.addProperty("owner", str(user, "guid"));
        CloudStub.table("activation.upload_tokens").add(row);
        JsonObject data = new JsonObject();
        data.addProperty("uptoken", str(row, "uptoken"));
        return ok(data);
    }

    private static CloudStub.Reply uploadKey(CloudStub.Call call) {
        String key = call.param("keys[]");
        if (key == null || key.isEmpty()) return fail(400, "-1:no key asked");
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("uid", "invoice/" + UUID.randomUUID().toString().substring(0, 8) + "/" + key.substring(key.lastIndexOf('/') + 1));
        CloudStub.table("activation.upload_keys").add(row);
        return ok(row.get("uid"));
    }

    /** The storage host's form upload: multipart fields token, key and file. */
    private static CloudStub.Reply upload(CloudStub.Call call) {
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return CloudStub.Reply.status(404);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        String token = null, key = null;
        int size = -1;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"token\"")) token = value;
            else if (head.contains("name=\"key\"")) key = value;
            else if (head.contains("name=\"file\"")) size = value.length();
        }
        if (token == null || find("activation.upload_tokens", "uptoken", token) == null) {
            return CloudStub.Reply.json(401, error("bad token"));
        }
        if (size < 0) return CloudStub.Reply.json(400, error("no file"));
        // The hash answered is the hex Java hashCode of the whole multipart text, not the etag
        // Qiniu computes from the stored file's bytes. A form without a key field is stored under
        // a null key, where Qiniu names the file by that hash.
        return stored(key, size, find("activation.upload_tokens", "uptoken", token), Integer.toHexString(text.hashCode()));
    }

    private static CloudStub.Reply stored(String key, long size, JsonObject token, String hash) {
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("size", size);
        row.addProperty("owner", str(token, "owner"));
        CloudStub.table("activation.uploads").add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        return CloudStub.Reply.json(answer);
    }

    private interface TokenHandler {
        CloudStub.Reply handle(JsonObject token) throws Exception;
    }

    /** The storage host's chunked upload carries the token as "Authorization: UpToken <token>". */
    private static CloudStub.Reply withUploadToken(CloudStub.Call call, TokenHandler handler) throws Exception {
        String auth = call.header("Authorization");
        JsonObject token = auth == null ? null : find("activation.upload_tokens", "uptoken", auth.replaceFirst("^UpToken ", ""));
        // Another part's upload token: the storage's other user (MissionEndpoints) answers it.
        if (token == null && auth != null && call.path.matches("/(mkblk|bput|mkfile)/.*")) return null;
        return token == null ? CloudStub.Reply.json(401, error("bad token")) : handler.handle(token);
    }

    /**
     * A chunk of a block: the first opens the block (mkblk/blockSize), each next one (bput/ctx/offset)
     * follows the context the last answered, at the offset reached. Answers the new context and the
     * chunk's CRC-32, which the uploader checks.
     */
    private static CloudStub.Reply putChunk(CloudStub.Call call, JsonObject token, String ctx) {
        JsonObject block = ctx == null ? new JsonObject() : find("activation.upload_blocks", "ctx", ctx);
        if (block == null) return CloudStub.Reply.json(701, error("no such block context"));
        long at = ctx == null ? 0 : block.get("received").getAsLong();
        if (ctx != null && Long.parseLong(call.groups.get(1)) != at) return CloudStub.Reply.json(701, error("wrong offset"));
        if (ctx == null) {
            block.addProperty("block_size", Long.parseLong(call.groups.get(0)));
            block.addProperty("owner", str(token, "owner"));
            CloudStub.table("activation.upload_blocks").add(block);
        }
        // block_size is stored but never compared with received, so mkblk takes any size and later
        // chunks may run past it, while Qiniu's blocks are at most 4 MB.
        block.addProperty("received", at + call.body.length);
        block.addProperty("ctx", UUID.randomUUID().toString().replace("-", ""));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(call.body);
        JsonObject answer = new JsonObject();
        answer.addProperty("ctx", str(block, "ctx"));
        answer.addProperty("checksum", Long.toHexString(crc.getValue()));
        answer.addProperty("crc32", crc.getValue());
        answer.addProperty("offset", at + call.body.length);
        return CloudStub.Reply.json(answer);
    }

    /** Joins the blocks (the body lists each block's last context) into the file mkfile/size/.../key/<base64 key>. */
    private static CloudStub.Reply makeFile(CloudStub.Call call, JsonObject token) {
        long size = 0;
        for (String ctx : call.text().split(",")) {
            JsonObject block = find("activation.upload_blocks", "ctx", ctx.trim());
            if (block == null) return CloudStub.Reply.json(701, error("no such block context"));
            size += block.get("received").getAsLong();
        }
        if (size != Long.parseLong(call.groups.get(0))) return CloudStub.Reply.json(400, error("size differs from the blocks"));
        java.util.regex.Matcher key = java.util.regex.Pattern.compile("/key/([^/]+)").matcher(call.path);
        // A path without a /key/ segment stores the file under a null key, where Qiniu keys it by
        // its content hash.
        String name = key.find() ? new String(java.util.Base64.getUrlDecoder().decode(key.group(1)), StandardCharsets.UTF_8) : null;
        // As in the form upload, the hash is a hex String hashCode, here of the context list, not
        // Qiniu's etag of the joined bytes.
        return stored(name, size, token, Integer.toHexString(call.text().hashCode()));
    }

    private static CloudStub.Reply resourceUrls(CloudStub.Call call) {
        JsonArray list = new JsonArray();
        String body = call.text();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            String name = java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            if (!name.equals("res_uids[]")) continue;
            String uid = java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("uri", uid);
            item.addProperty("url", "http://files.example/" + uid);
            item.addProperty("thumb_url", "http://files.example/" + uid + "?thumb");
            list.add(item);
        }
        return ok(list);
    }

    // ---- addresses ----

    private static CloudStub.Reply saveAddress(CloudStub.Call call, JsonObject user) {
        String guid = call.param("guid");
        JsonObject row = guid == null || guid.isEmpty() ? null : find("activation.addresses", "guid", guid);
        if (row != null && !str(row, "owner").equals(str(user, "guid"))) return fail(400, "-1:not your address");
        JsonObject area = JsonParser.parseString(call.param("area")).getAsJsonObject();
        if (find("activation.areas", "id", area.get("id").getAsString()) == null) return fail(400, "-2:unknown area");
        boolean added = row == null;
        if (added) {
            row = new JsonObject();
            row.addProperty("guid", UUID.randomUUID().toString());
            row.addProperty("owner", str(user, "guid"));
        }
        for (String k : new String[]{"name", "phone", "postcode", "area_address"}) {
            row.addProperty(k, call.param(k) == null ? "" : call.param(k));
        }
        row.addProperty("area", area.get("id").getAsInt());
        row.addProperty("area_name", areaPath(area.get("id").getAsString()));
        row.add("area_info", area);
        row.addProperty("default", "true".equals(call.param("default")));
        if (added) CloudStub.table("activation.addresses").add(row);
        if (bool(row, "default")) clearDefault("activation.addresses", row, user);
        // the saved address, as the list gives it (the app's save takes a 200 with data only)
        JsonObject saved = row.deepCopy();
        saved.remove("owner");
        return ok(saved);
    }

    private static String areaPath(String id) {
        JsonObject a = find("activation.areas", "id", id);
        if (a == null) return "";
        String parent = areaPath(str(a, "parent_id"));
        return parent.isEmpty() ? str(a, "name") : parent + "/" + str(a, "name");
    }

    private static CloudStub.Reply areas(CloudStub.Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject a : CloudStub.table("activation.areas")) {
            if (str(a, "parent_id").equals(call.param("parent_id"))) list.add(areaInfo(a));
        }
        return ok(list);
    }

    private static CloudStub.Reply location(CloudStub.Call call) {
        double lat = Double.parseDouble(call.param("latitude"));
        double lon = Double.parseDouble(call.param("longitude"));
        JsonObject best = null;
        for (JsonObject a : CloudStub.table("activation.areas")) {
            if (!a.has("lat_min")) continue;
            if (lat >= a.get("lat_min").getAsDouble() && lat <= a.get("lat_max").getAsDouble()
                    && lon >= a.get("lon_min").getAsDouble() && lon <= a.get("lon_max").getAsDouble()) {
                best = a; // the last (innermost) listed area that holds the point
            }
        }
        return best == null ? fail(400, "-1:no area here") : ok(areaInfo(best));
    }

    private static JsonObject areaInfo(JsonObject a) {
        JsonObject info = new JsonObject();
        info.addProperty("id", a.get("id").getAsInt());
        info.addProperty("name", str(a, "name"));
        return info;
    }

    // ---- common ----

    private static JsonArray owned(String table, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject row : CloudStub.table(table)) {
            if (str(row, "owner").equals(str(user, "guid"))) {
                JsonObject copy = row.deepCopy();
                copy.remove("owner");
                list.add(copy);
            }
        }
        return list;
    }

    private static CloudStub.Reply delete(String table, String guid, JsonObject user) {
        JsonObject row = find(table, "guid", guid);
        if (row == null || !str(row, "owner").equals(str(user, "guid"))) return fail(400, "-1:no such record");
        CloudStub.table(table).remove(row);
        return ok(null);
    }

    private static void clearDefault(String table, JsonObject keep, JsonObject user) {
        for (JsonObject row : CloudStub.table(table)) {
            if (row != keep && str(row, "owner").equals(str(user, "guid"))) row.addProperty("default", false);
        }
    }

    private static JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        List<JsonObject> rows = CloudStub.table(table);
        for (JsonObject row : rows) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) return row;
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static JsonObject error(String text) {
        JsonObject e = new JsonObject();
        e.addProperty("error", text);
        return e;
    }

    private static CloudStub.Reply ok(Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("status", 200);
        env.addProperty("message", "ok");
        if (data instanceof JsonElement) env.add("data", (JsonElement) data);
        return CloudStub.Reply.json(env);
    }

    private static CloudStub.Reply fail(int status, String message) {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("message", message);
        return CloudStub.Reply.json(env);
    }
}
