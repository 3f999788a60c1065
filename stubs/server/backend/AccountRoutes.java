// Stand-in for the app's HTTP backend: account and school requests (registration, SMS codes, forgotten
// password, profile, avatar, departments, school switch, mobile change); replaces the remote server's.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the account and school jobs, answering from the {@link Store}. An SMS code is issued per
 * mobile, kept in {@link Store#sms} and printed to stdout ("SMS code ... to ..."); a request carrying
 * another code is refused with 400. Errors answer {"Message"} as the app's handlers expect.
 */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void install(BackendStub s) {
        Store store = s.store;
        s.route("GET", "v1/reg/vc", false, c -> {
            String m = c.param("m");
            if (m == null || !m.matches("1\\d{10}"))
                return error(400, "手机号无效");
            if (store.user(m) != null)
                return error(409, "手机号已经被占有");
            return sms(store, m);
        });
        s.route("GET", "v1/reg/agrt", false, c -> Map.of("v", store.agreement));
        s.route("POST", "v1/reg", false, c -> {
            String m = c.param("m"), pwd = c.param("pwd");
            if (!code(store, m, c.param("cd")))
                return error(400, "验证码错误");
            if (store.user(m) != null)
                return error(409, "手机号已经被占有");
            if (pwd == null || pwd.length() < 6 || !pwd.equals(c.param("cfm")))
                return error(400, "两次密码不一致");
            if (store.school(String.valueOf(c.param("sid"))) == null)
                return error(400, "请选择学校");
            Store.User u = new Store.User();
            u.mobile = m;
            u.password = pwd;
            u.sid = c.param("sid");
            store.users.add(u);
            store.sms.remove(m);
            return null;
        });
        s.route("GET", "v1/pwd/fgt", false, c -> store.user(String.valueOf(c.param("m"))) == null
                ? error(404, "手机号未注册") : sms(store, c.param("m")));
        s.route("PUT", "v1/pwd/fgt", false, c -> {
            Store.User u = store.user(String.valueOf(c.param("m")));
            if (u == null || !code(store, u.mobile, c.param("cd")))
                return error(400, "验证码错误");
            if (c.param("new") == null || c.param("new").length() < 6)
                return error(400, "密码不能少于六位");
            u.password = c.param("new");
            store.sms.remove(u.mobile);
            return null;
        });
        s.route("POST", "v1/user/verify/pwd", true,
                c -> c.user.password.equals(c.param("v")) ? null : error(400, "密码错误"));
        s.route("POST", "v1/user", true, c -> {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.body).getAsJsonObject().entrySet()) {
                String v = e.getValue().getAsString();
                switch (e.getKey()) {
                    case "nm": store.nick.put(c.user.mobile, v); break;
                    case "m": c.user.name = v; break;
                    case "sno": c.user.sno = v; break;
                    case "sex": c.user.sex = v; break;
                    case "dep":
                        Store.Dept d = dept(store, c.user.sid, v);
                        if (d == null)
                            return error(400, "院系不存在");
                        c.user.dep = d.nm;
                        break;
                    case "sid":
                        if (store.school(v) == null)
                            return error(400, "学校不存在");
                        c.user.sid = v;
                        break;
                    default: return error(400, "不能修改 " + e.getKey());
                }
            }
            return null;
        });
        s.route("POST", "v1/user/ava", true, c -> {
            String part = part(c.body, "1211");
            if (part == null)
                return error(400, "没有头像文件");
            store.avatars.put(c.user.mobile, part);
            c.user.ava_url = "http://static.example/ava/" + c.user.mobile + "-" + Integer.toHexString(part.hashCode()) + ".jpg";
            return null;
        });
        s.route("GET", "v1/schs/{sid}/deps", true, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Dept d : store.deps.getOrDefault(c.var("sid"), List.of())) {
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                o.addProperty("nm", d.nm);
                o.addProperty("cur", d.nm.equals(c.user.dep) ? 1 : 0);
                list.add(o);
            }
            return BackendStub.page(c, list);
        });
        s.route("POST", "v1/user/change-school", true, c -> {
            String sid = String.valueOf(c.param("new_id"));
            if (store.school(sid) == null)
                return error(400, "学校不存在");
            if (store.refunding(c.user))
                return error(403, "您有未完成的退款申请，完成后才能切换学校");
            if (store.unsettled(c.user) && !"1".equals(c.param("confirm")))
                return error(406, "您有未结账的订单，切换学校后将无法结账，是否继续？");
            if (!sid.equals(c.user.sid)) {
                c.user.sid = sid;
                c.user.rid = null;
                c.user.dep = null;
            }
            return null;
        });
        s.route("GET", "v1/mobile/chg", true, c -> {
            String m = c.param("new");
            if (m == null || !m.matches("1\\d{10}"))
                return error(400, "手机号无效");
            return store.user(m) != null ? error(409, "手机号已经被占有") : sms(store, m);
        });
        s.route("PUT", "v1/mobile/chg", true, c -> {
            String m = c.param("new"), old = c.user.mobile;
            if (store.user(m) != null)
                return error(409, "手机号已经被占有");
            if (!code(store, m, c.param("cd")))
                return error(400, "验证码错误");
            c.user.mobile = m;
            store.sms.remove(m);
            if (store.nick.containsKey(old))
                store.nick.put(m, store.nick.remove(old));
            if (store.avatars.containsKey(old))
                store.avatars.put(m, store.avatars.remove(old));
            store.tokens.replaceAll((token, mobile) -> mobile.equals(old) ? m : mobile);
            return null;
        });
    }

    private static BackendStub.Reply error(int status, String message) {
        return new BackendStub.Reply(status, Map.of("Message", message));
    }

    /** Issues a new code to the mobile: kept in the store and printed, as an SMS gateway would send it. */
    private static Object sms(Store store, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.sms.put(mobile, code);
        System.out.println("backend stand-in: SMS code " + code + " to " + mobile);
        return null;
    }

    private static boolean code(Store store, String mobile, String code) {
        return mobile != null && code != null && code.equals(store.sms.get(mobile));
    }

    private static Store.Dept dept(Store store, String sid, String id) {
        for (Store.Dept d : store.deps.getOrDefault(sid, List.of()))
            if (d.id.equals(id))
                return d;
        return null;
    }

    /** Content of the multipart part with that name, or null. */
    private static String part(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        int from = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        int to = from < 0 ? -1 : body.indexOf("\r\n--", from + 4);
        return to < 0 ? null : body.substring(from + 4, to);
    }
}
