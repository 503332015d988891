/*
 * Stand-in for the vendor's sign-in service (AuthAPI: oauth2 token by password or SMS code,
 * refresh, SMS codes, register, reset password) and for the team calls of its
 * account service (UserAPI and AuthAPI's team calls: my_team, team list, set_default). It holds
 * the accounts in CloudStub tables: an account is made by register (with a code this stand-in sent
 * to the phone) or by addAccount(); each account gets its own team on creation.
 *
 * Envelopes, as the app's clients read them: the sign-in calls answer {status, message, data};
 * a refusal there is an HTTP error whose body is {status, message} (AuthHttpErrorInterceptor ->
 * AuthApiException2, read by ExceptionMessage2): 4303 wrong account or password, 4302 bad
 * refresh token, 4305 no client credentials. The account-service calls always answer HTTP 200 with
 * {status, message, data}; a token that is unknown answers status 4301, an expired one 4304
 * (AgriApiResultInterceptor -> AuthApiException, which AuthErrorHandler turns into re-login).
 *
 * Other parts' endpoints check tokens with accountOf(token) and answer refusal(token) when null.
 */
package loopback.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import loopback.cloud.CloudStub.Call;
import loopback.cloud.CloudStub.Reply;

public final class AuthEndpoints {
    /** Rows: id, guid, name, username, mobile, icc, password, avatar, team (guid of the default team). */
    public static final String ACCOUNTS = "auth.accounts";
    /** Rows: id, guid, name, leader_name, avatar, leader (account guid), members (account guids). */
    public static final String TEAMS = "auth.teams";
    /** Rows: access_token, refresh_token, account (guid), expire_in (epoch seconds), live. */
    public static final String TOKENS = "auth.tokens";
    /** Rows: icc, phone, code, sent (epoch seconds), used: the SMS messages this stand-in sent. */
    public static final String SMS = "auth.sms";

    /** Lifetime of an access token, seconds. */
    public static final long TOKEN_SECONDS = 7200;
    /** Lifetime of an SMS code, seconds. */
    public static final long CODE_SECONDS = 300;

    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthEndpoints() {
    }

    public static void install() {
        CloudStub.route("POST", "/oauth2/token/access_token", AuthEndpoints::accessToken);
        CloudStub.route("GET", "/oauth2/token/refresh_token", AuthEndpoints::refreshToken);
        CloudStub.route("POST", "/app/home/sms_code", AuthEndpoints::smsCode);
        CloudStub.route("POST", "/app/home/sms_login", AuthEndpoints::smsLogin);
        CloudStub.route("POST", "/app/home/sms_register", AuthEndpoints::register);
        CloudStub.route("POST", "/app/home/reset_password", AuthEndpoints::resetPassword);
        CloudStub.route("GET", "/app/v4/account/my_team", AuthEndpoints::myTeam);
        CloudStub.route("GET", "/app/v4/team", AuthEndpoints::teams);
        CloudStub.route("POST", "/app/v4/team/set_default", AuthEndpoints::setDefaultTeam);
    }

    // ---- for tests and other parts' endpoints ----

    /** Makes an account (and its own team) as registration does; returns its row. */
    public static JsonObject addAccount(String mobile, String password, String name) {
        return createAccount("86", mobile, password, name);
    }

    /** Makes a team led by {@code leader} with the given members besides; returns its row. */
    public static JsonObject addTeam(String name, JsonObject leader, JsonObject... members) {
        JsonObject team = newTeam(name, leader);
        for (JsonObject member : members) team.getAsJsonArray("members").add(member.get("guid").getAsString());
        CloudStub.table(TEAMS).add(team);
        return team;
    }

    /** The account a live, unexpired access token belongs to, or null. */
    public static JsonObject accountOf(String accessToken) {
        JsonObject token = find(TOKENS, "access_token", accessToken);
        if (token == null || !token.get("live").getAsBoolean() || token.get("expire_in").getAsLong() <= now()) {
            return null;
        }
        return find(ACCOUNTS, "guid", token.get("account").getAsString());
    }

    /** The account-service answer for a token accountOf refused: 4304 when it expired, else 4301. */
    public static Reply refusal(String accessToken) {
        JsonObject token = find(TOKENS, "access_token", accessToken);
        boolean expired = token != null && token.get("live").getAsBoolean();
        return envelope(expired ? 4304 : 4301, expired ? "access token expired" : "invalid access token", JsonNull.INSTANCE);
    }

    /** The last code sent by SMS to this phone, or null (what the phone's owner reads). */
    public static String lastCode(String phone) {
        String code = null;
        for (JsonObject row : CloudStub.table(SMS)) {
            if (row.get("phone").getAsString().equals(phone)) code = row.get("code").getAsString();
        }
        return code;
    }

    /** The {status, message, data} envelope with HTTP 200. */
    public static Reply envelope(int status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", data);
        return Reply.json(body);
    }

    // ---- sign-in service ----

    private static Reply accessToken(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        String grant = call.param("grant_type");
        if (grant != null && !grant.equals("password")) return authError(400, 4300, "unsupported grant_type");
        String username = call.param("username");
        String password = call.param("password");
        if (isBlank(username) || isBlank(password)) return authError(400, 4300, "username and password are required");
        JsonObject account = find(ACCOUNTS, "username", username);
        if (account == null) account = find(ACCOUNTS, "mobile", username);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return authError(401, 4303, "wrong account or password");
        }
        return envelope(200, "success", issueToken(account));
    }

    private static Reply refreshToken(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        if (!"refresh_token".equals(call.param("grant_type"))) return authError(400, 4300, "unsupported grant_type");
        JsonObject token = find(TOKENS, "refresh_token", call.param("refresh_token"));
        if (isBlank(call.param("refresh_token")) || token == null || !token.get("live").getAsBoolean()) {
            return authError(401, 4302, "invalid refresh token");
        }
        token.addProperty("live", false);
        return envelope(200, "success", issueToken(find(ACCOUNTS, "guid", token.get("account").getAsString())));
    }

    private static Reply smsCode(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        String phone = call.param("phone");
        if (isBlank(phone) || !phone.matches("\\d{5,15}")) return authError(400, 4310, "invalid phone number");
        JsonObject row = new JsonObject();
        row.addProperty("icc", icc(call));
        row.addProperty("phone", phone);
        row.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        row.addProperty("sent", now());
        row.addProperty("used", false);
        CloudStub.table(SMS).add(row);
        return envelope(200, "success", JsonNull.INSTANCE);
    }

    private static Reply smsLogin(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        JsonObject account = find(ACCOUNTS, "mobile", call.param("phone"));
        if (!takeCode(call)) return authError(400, 4311, "wrong or expired verification code");
        if (account == null) return authError(400, 4312, "phone number not registered");
        return envelope(200, "success", issueToken(account));
    }

    private static Reply register(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        String phone = call.param("phone");
        String name = call.param("name");
        String password = call.param("password");
        if (isBlank(name) || isBlank(password)) return authError(400, 4300, "name and password are required");
        if (!takeCode(call)) return authError(400, 4311, "wrong or expired verification code");
        if (find(ACCOUNTS, "mobile", phone) != null) return authError(400, 4313, "phone number already registered");
        JsonObject account = createAccount(icc(call), phone, password, name);
        return envelope(200, "success", issueToken(account));
    }

    private static Reply resetPassword(Call call) {
        if (!clientKnown(call)) return authError(401, 4305, "client credentials missing");
        String password = call.param("password");
        if (isBlank(password)) return authError(400, 4300, "password is required");
        if (!takeCode(call)) return authError(400, 4311, "wrong or expired verification code");
        JsonObject account = find(ACCOUNTS, "mobile", call.param("phone"));
        if (account == null) return authError(400, 4312, "phone number not registered");
        account.addProperty("password", password);
        for (JsonObject token : CloudStub.table(TOKENS)) {
            if (token.get("account").getAsString().equals(account.get("guid").getAsString())) token.addProperty("live", false);
        }
        return envelope(200, "success", JsonNull.INSTANCE);
    }

    // ---- account service: teams ----

    private static Reply myTeam(Call call) {
        JsonObject account = accountOf(call.param("access_token"));
        if (account == null) return refusal(call.param("access_token"));
        JsonObject team = find(TEAMS, "guid", account.get("team").getAsString());
        return envelope(200, "success", team == null ? new JsonObject() : teamBean(team));
    }

    private static Reply teams(Call call) {
        JsonObject account = accountOf(call.param("access_token"));
        if (account == null) return refusal(call.param("access_token"));
        JsonArray list = new JsonArray();
        for (JsonObject team : CloudStub.table(TEAMS)) {
            if (isMember(team, account)) list.add(teamBean(team));
        }
        return envelope(200, "success", list);
    }

    private static Reply setDefaultTeam(Call call) {
        JsonObject account = accountOf(call.param("access_token"));
        if (account == null) return refusal(call.param("access_token"));
        JsonObject team = find(TEAMS, "guid", call.param("guid"));
        if (team == null || !isMember(team, account)) return envelope(4330, "not a member of this team", JsonNull.INSTANCE);
        account.addProperty("team", team.get("guid").getAsString());
        return envelope(200, "success", JsonNull.INSTANCE);
    }

    // ---- helpers ----

    private static JsonObject createAccount(String icc, String mobile, String password, String name) {
        JsonObject account = new JsonObject();
        account.addProperty("id", IDS.incrementAndGet());
        account.addProperty("guid", UUID.randomUUID().toString());
        account.addProperty("name", name);
        account.addProperty("username", mobile);
        account.addProperty("mobile", mobile);
        account.addProperty("icc", icc);
        account.addProperty("password", password);
        account.addProperty("avatar", "");
        JsonObject team = newTeam(name + "'s team", account);
        account.addProperty("team", team.get("guid").getAsString());
        CloudStub.table(TEAMS).add(team);
        CloudStub.table(ACCOUNTS).add(account);
        return account;
    }

    private static JsonObject newTeam(String name, JsonObject leader) {
        JsonObject team = new JsonObject();
        team.addProperty("id", IDS.incrementAndGet());
        team.addProperty("guid", UUID.randomUUID().toString());
        team.addProperty("name", name);
        team.addProperty("leader_name", leader.get("name").getAsString());
        team.addProperty("avatar", "");
        team.addProperty("leader", leader.get("guid").getAsString());
        JsonArray members = new JsonArray();
        members.add(leader.get("guid").getAsString());
        team.add("members", members);
        return team;
    }

    private static JsonObject issueToken(JsonObject account) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("account", account.get("guid").getAsString());
        token.addProperty("expire_in", now() + TOKEN_SECONDS);
        token.addProperty("live", true);
        CloudStub.table(TOKENS).add(token);
        JsonObject bean = new JsonObject();
        bean.addProperty("access_token", token.get("access_token").getAsString());
        bean.addProperty("refresh_token", token.get("refresh_token").getAsString());
        bean.addProperty("expire_in", token.get("expire_in").getAsLong());
        for (String key : new String[]{"guid", "name", "username", "avatar", "mobile", "icc"}) {
            bean.addProperty(key, account.get(key).getAsString());
        }
        bean.addProperty("id", account.get("id").getAsLong());
        return bean;
    }

    private static JsonObject teamBean(JsonObject team) {
        JsonObject bean = new JsonObject();
        for (String key : new String[]{"id", "guid", "name", "leader_name", "avatar"}) bean.add(key, team.get(key));
        return bean;
    }

    private static boolean isMember(JsonObject team, JsonObject account) {
        for (JsonElement member : team.getAsJsonArray("members")) {
            if (member.getAsString().equals(account.get("guid").getAsString())) return true;
        }
        return false;
    }

    /** Accepts only an unused, unexpired code this stand-in sent to the call's phone; uses it up. */
    private static boolean takeCode(Call call) {
        String phone = call.param("phone");
        String code = call.param("verify_code");
        if (isBlank(phone) || isBlank(code)) return false;
        for (JsonObject row : CloudStub.table(SMS)) {
            if (row.get("phone").getAsString().equals(phone) && row.get("code").getAsString().equals(code)
                    && !row.get("used").getAsBoolean() && row.get("sent").getAsLong() + CODE_SECONDS > now()) {
                row.addProperty("used", true);
                return true;
            }
        }
        return false;
    }

    /** The sign-in calls carry the app's client credentials as Basic authorization (ClientAuthHeader). */
    private static boolean clientKnown(Call call) {
        String auth = call.header("Authorization");
        // Any non-empty Basic value passes here, because the client id and secret are never
        // decoded or compared. An OAuth2 token server authenticates the client and refuses
        // credentials it does not know.
        return auth != null && auth.startsWith("Basic ") && auth.length() > "Basic ".length();
    }

    private static Reply authError(int http, int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        return Reply.json(http, body);
    }

    private static String icc(Call call) {
        String icc = call.param("icc");
        return isBlank(icc) ? "86" : icc;
    }

    private static JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonObject row : CloudStub.table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
