package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import static stubserver.StubServer.route;

/** Accounts: tokens, SMS and e-mail codes, registration, passwords and the user's own fields. */
class AccountRoutes {

    private static final List<String> CODE_TYPES = Arrays.asList("bind", "register", "quick_login", "resetpassword");
    private static final List<String> FIXED_FIELDS = Arrays.asList("uid", "role", "password");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        route("oauth/token", AccountRoutes::token);
        route("sms/send", q -> sendCode("mobile", q.need("mobile"), q.need("type"), "unique_id"));
        route("sms/check", q -> checkCode(q, "unique_id").fluentPut("status", "success"));
        route("email/send", q -> sendCode("email", q.need("email"), q.need("type"), "id"));
        route("email/check", q -> checkCode(q, "id").fluentPut("status", "1"));
        route("stub/inbox", q -> { // test support: the user's phone or mailbox, the latest code sent to it
            JSONObject latest = new JSONObject();
            for (Object c : Store.list("codes")) {
                latest = q.need("to").equals(((JSONObject) c).getString("target")) ? (JSONObject) c : latest;
            }
            return new JSONObject().fluentPut("code", latest.get("code"));
        });
        route("user/register", q -> {
            String mobile = q.need("mobile");
            if (Store.find("users", "mobile", mobile) != null) {
                throw new StubServer.Refusal("20002", "该手机号已注册");
            }
            useCheckedCode("mobile", mobile, "register");
            String password = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
            JSONObject user = new JSONObject().fluentPut("uid", "" + Store.nextId()).fluentPut("role", Integer.valueOf(q.need("role")))
                    .fluentPut("mobile", mobile).fluentPut("email", "").fluentPut("password", password)
                    .fluentPut("pay_password", "").fluentPut("name", "");
            Store.list("users").add(user);
            return view(user).fluentPut("password", rsa(Cipher.ENCRYPT_MODE, password));
        });
        route("user/decode_rsa", q -> new JSONObject().fluentPut("result", rsa(Cipher.DECRYPT_MODE, q.need("password"))));
        route("user/check_password", q -> {
            JSONObject user = Store.find("users", "uid", q.need("uid"));
            if (user == null || !user.getString("password").equals(q.need("password"))) {
                throw new StubServer.Refusal("20004", "原密码错误");
            }
            return view(user).fluentPut("reset_password_token", resetToken(user));
        });
        route("user/find_password", q -> {
            JSONObject reset = Store.find("reset_tokens", "token", q.need("reset_password_token"));
            if (reset == null) {
                throw new StubServer.Refusal("20005", "重置密码凭证无效");
            }
            Store.list("reset_tokens").remove(reset);
            Store.find("users", "uid", reset.getString("uid")).put("password", q.need("password"));
            return new JSONObject().fluentPut("status", "success");
        });
        route("user/update", q -> {
            JSONObject user = q.user();
            for (Map.Entry<String, String> e : q.params().entrySet()) {
                String field = e.getKey().startsWith("m_") ? e.getKey().substring(2) : null;
                if (field != null && !FIXED_FIELDS.contains(field)) {
                    if (field.equals("mobile") || field.equals("email")) {
                        useCheckedCode(field, e.getValue(), "bind");
                    }
                    user.put(field, e.getValue());
                }
            }
            return view(user);
        });
        route("user/check_pay_password", q -> {
            JSONObject user = q.user();
            if (!user.getString("pay_password").equals(q.param("pay_password"))) {
                throw new StubServer.Refusal("20006", "支付密码错误");
            }
            return new JSONObject().fluentPut("status", "success").fluentPut("uid", user.get("uid"));
        });
    }

    /** Grants: password (username = mobile or e-mail), sms (the latest quick_login code sent to the mobile), refresh_token. */
    private static Object token(Req q) throws Exception {
        String grant = q.need("grant_type");
        JSONObject user = null;
        if (grant.equals("password")) {
            String name = q.need("username");
            user = Store.find("users", "mobile", name);
            user = user != null ? user : Store.find("users", "email", name);
            user = user != null && user.getString("password").equals(q.need("password")) ? user : null;
        } else if (grant.equals("sms")) {
            String mobile = q.need("mobile");
            for (int i = Store.list("codes").size() - 1; i >= 0; i--) {
                JSONObject c = Store.list("codes").getJSONObject(i);
                if (mobile.equals(c.getString("target")) && "quick_login".equals(c.getString("type"))) {
                    user = c.getString("code").equals(q.need("code")) ? Store.find("users", "mobile", mobile) : null;
                    break;
                }
            }
        } else if (grant.equals("refresh_token")) {
            JSONObject old = Store.find("tokens", "refresh_token", q.need("refresh_token"));
            if (old != null) {
                Store.list("tokens").remove(old);
                user = Store.find("users", "uid", old.getString("uid"));
            }
        } else {
            throw new StubServer.Refusal("10001", "参数错误");
        }
        if (user == null) {
            throw new StubServer.HttpFailure(401, new JSONObject().fluentPut("error", "invalid_grant").fluentPut("error_code", "401"));
        }
        JSONObject token = new JSONObject().fluentPut("access_token", Store.token()).fluentPut("refresh_token", Store.token())
                .fluentPut("uid", user.getString("uid")).fluentPut("expires", System.currentTimeMillis() / 1000 + 7200)
                .fluentPut("expires_in", 7200).fluentPut("token_type", "Bearer").fluentPut("scope", "basic")
                .fluentPut("role", user.get("role"));
        Store.list("tokens").add(token);
        return token;
    }

    /**
     * Stores a random 6-digit code for the phone or e-mail address and purpose and sends it there (read by stub/inbox);
     * the answer carries only its id.
     */
    private static JSONObject sendCode(String field, String target, String type, String idKey) throws StubServer.Refusal {
        if (!CODE_TYPES.contains(type)) {
            throw new StubServer.Refusal("10001", "参数错误");
        }
        String what = field.equals("mobile") ? "手机号" : "邮箱";
        boolean known = Store.find("users", field, target) != null;
        if (known && (type.equals("register") || type.equals("bind"))) {
            throw new StubServer.Refusal("20002", "该" + what + "已被使用");
        }
        if (!known && (type.equals("resetpassword") || type.equals("quick_login"))) {
            throw new StubServer.Refusal("20003", "该" + what + "未注册");
        }
        JSONObject code = new JSONObject().fluentPut("id", Store.token()).fluentPut("field", field).fluentPut("target", target)
                .fluentPut("type", type).fluentPut("code", String.format("%06d", RANDOM.nextInt(1000000)));
        Store.list("codes").add(code);
        return new JSONObject().fluentPut(idKey, code.get("id"));
    }

    /**
     * Compares id, code and purpose and marks the code checked; a reset-password check also answers a reset token for
     * the account.
     */
    private static JSONObject checkCode(Req q, String idKey) throws StubServer.Refusal {
        JSONObject code = Store.find("codes", "id", q.need(idKey));
        if (code == null || !code.getString("code").equals(q.need("code")) || !code.getString("type").equals(q.need("type"))) {
            throw new StubServer.Refusal("20001", "验证码错误");
        }
        code.put("checked", true);
        JSONObject answer = new JSONObject();
        if (code.getString("type").equals("resetpassword")) {
            JSONObject user = Store.find("users", code.getString("field"), code.getString("target"));
            answer.fluentPut("reset_password_token", resetToken(user)).fluentPut("uid", user.get("uid"));
        }
        return answer;
    }

    /** Registering or binding a phone or e-mail address takes a checked code of that purpose for it, once. */
    private static void useCheckedCode(String field, String target, String type) throws StubServer.Refusal {
        for (Object o : Store.list("codes")) {
            JSONObject c = (JSONObject) o;
            if (field.equals(c.getString("field")) && target.equals(c.getString("target")) && type.equals(c.getString("type"))
                    && c.getBooleanValue("checked")) {
                Store.list("codes").remove(c);
                return;
            }
        }
        throw new StubServer.Refusal("20001", "验证码错误");
    }

    private static String resetToken(JSONObject user) {
        String token = Store.token();
        Store.list("reset_tokens").add(new JSONObject().fluentPut("token", token).fluentPut("uid", user.getString("uid")));
        return token;
    }

    /** The user's record as answered: without the passwords. */
    static JSONObject view(JSONObject user) {
        JSONObject v = (JSONObject) user.clone();
        v.remove("password");
        v.remove("pay_password");
        return v;
    }

    /** The protocol's password encoding: Base64 of RSA/ECB/PKCS1Padding with the backend's own key pair. */
    private static String rsa(int mode, String text) throws StubServer.Refusal {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, KEYS.getPublic());
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            cipher.init(mode, KEYS.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new StubServer.Refusal("10001", "参数错误");
        }
    }
}
