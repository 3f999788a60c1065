// Stand-in for the app's HTTP backend: the money requests (balance, history, recharge, coupons, refunds).
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Money routes of {@link BackendStub}: act/his, rcg/cfg, rods, cpn, cpn/ap, wdw* (act/bal and the water
 * orders are the device area's). Balances change only through {@link Store#book}, so the
 * account history always matches them. A recharge order stays unpaid: the app never tells the server
 * about a payment (the provider would).
 */
final class MoneyRoutes {

    static void install(BackendStub s) {
        Store st = s.store;
        s.route("GET", "v1/act/his", true, c -> BackendStub.page(c, st.money(c.user).history));
        s.route("GET", "v1/rcg/cfg", true, c -> Map.of("items", st.recharge.items, "chans", st.recharge.chans));
        s.route("POST", "v1/rods", true, c -> {
            Map<String, String> item = null;
            for (Map<String, String> i : st.recharge.items)
                if (i.get("id").equals(c.param("itm_id")))
                    item = i;
            boolean chan = false;
            for (Map<String, String> ch : st.recharge.chans)
                chan |= ch.get("tp").equals(c.param("chan"));
            if (item == null || !chan || c.param("amt") == null
                    || new BigDecimal(c.param("amt")).compareTo(new BigDecimal(item.get("amt"))) != 0)
                return new BackendStub.Reply(400, Map.of("Message", "充值项或支付方式无效"));
            Store.Order o = new Store.Order();
            o.id = "R" + System.currentTimeMillis() + st.money(c.user).orders.size();
            o.chan = c.param("chan");
            o.itm_id = item.get("id");
            o.amt = new BigDecimal(item.get("amt"));
            o.status = "unpaid";
            st.money(c.user).orders.add(o);
            String amt = o.amt.setScale(2).toPlainString();
            if (!"tenpay".equals(o.chan))
                return Map.of("v", "out_trade_no=\"" + o.id + "\"&total_fee=\"" + amt + "\"&subject=\"recharge\"");
            Map<String, String> pay = new LinkedHashMap<>();
            pay.put("appid", st.recharge.wx_appid);
            pay.put("partnerid", st.recharge.wx_partnerid);
            pay.put("prepayid", "wx" + o.id);
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            // The sign here is the MD5 of the map's toString text, with no key added. WeChat Pay
            // signs these fields as key=value pairs sorted by name, joined by & and followed by
            // the merchant's API key. So this value has only the form of a real sign.
            pay.put("sign", md5(pay.toString()));
            return Map.of("v", new com.google.gson.Gson().toJson(pay));
        });
        s.route("GET", "v1/cpn", true, c -> BackendStub.page(c, c.user.coupons));
        s.route("POST", "v1/cpn/ap/{id}/{tel}", true, c -> {
            if (!c.user.mobile.equals(c.var("tel")))
                return new BackendStub.Reply(400, Map.of("Message", "没有领取权限"));
            for (Store.Coupon k : c.user.coupons)
                if (String.valueOf(k.id).equals(c.var("id"))) {
                    if (k.status != 1)
                        return new BackendStub.Reply(406, Map.of("Message", "优惠券不可领取"));
                    k.status = 2;
                    return null;
                }
            return new BackendStub.Reply(404, Map.of("Message", "优惠券不存在"));
        });
        s.route("GET", "v1/wdw/refundable", true, c -> {
            String why = refusal(st, c.user);
            return Map.of("allow", why == null, "msg", why == null ? "" : why);
        });
        s.route("POST", "v1/wdw", true, c -> {
            String why = refusal(st, c.user);
            BigDecimal amt;
            try {
                amt = new BigDecimal(c.param("amt"));
            } catch (RuntimeException e) {
                return new BackendStub.Reply(400, Map.of("Message", "提现金额无效"));
            }
            if (why == null && (amt.signum() <= 0 || amt.compareTo(c.user.balance) > 0))
                why = "提现金额不能大于账户余额";
            if (why != null)
                return new BackendStub.Reply(409, Map.of("Message", why));
            Store.Refund r = new Store.Refund();
            r.id = "W" + (st.money(c.user).refunds.size() + 1);
            r.title = "余额退款";
            r.apply_time = Store.now();
            r.amt = amt;
            r.type = c.param("type", 1);
            r.account = c.param("account");
            r.identifier = c.param("identifier");
            r.contact = c.param("contact");
            r.reason = c.param("reason");
            r.real_name = c.param("rn");
            r.doubt_url = "";
            step(r, 1, "已受理", "提交申请", 1);
            st.money(c.user).refunds.add(0, r);
            st.book(c.user, amt, 2, "退款");
            return Map.of("id", r.id);
        });
        s.route("GET", "v1/wdw", true, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Refund r : st.money(c.user).refunds)
                list.add(Map.of("id", r.id, "title", r.title, "apply_time", r.apply_time, "process", r.process,
                        "process_txt", r.process_txt, "amt", r.amt));
            return BackendStub.page(c, list);
        });
        s.route("GET", "v1/wdw/{id}", true, c -> {
            Store.Refund r = refund(st, c);
            if (r == null)
                return new BackendStub.Reply(404, Map.of("Message", "退款申请不存在"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("title", r.process_txt);
            d.put("amt", r.amt);
            d.put("apply_time", r.apply_time);
            d.put("apply_reason", r.reason);
            d.put("account", r.account);
            d.put("identifier", r.identifier);
            d.put("real_name", r.real_name);
            d.put("doubt_url", r.doubt_url);
            d.put("process", r.process);
            d.put("processes", r.processes);
            return d;
        });
        s.route("POST", "v1/wdw/{id}/cancel", true, c -> {
            Store.Refund r = refund(st, c);
            if (r == null)
                return new BackendStub.Reply(404, Map.of("Message", "退款申请不存在"));
            if (r.process != 1)
                return new BackendStub.Reply(409, Map.of("Message", "退款申请已在处理，不能取消"));
            step(r, 3, "已取消", "取消申请", 3);
            st.book(c.user, r.amt, 1, "退款取消");
            return null;
        });
    }

    /** Why a refund may not be applied for now, or null: one open application at a time, some balance. */
    private static String refusal(Store st, Store.User u) {
        if (st.refunding(u))
            return "您有一笔退款申请正在处理中，请等待处理完成后再申请";
        return u.balance.signum() > 0 ? null : "账户余额为0，没有可退款金额";
    }

    private static Store.Refund refund(Store st, BackendStub.Call c) {
        for (Store.Refund r : st.money(c.user).refunds)
            if (r.id.equals(c.var("id")))
                return r;
        return null;
    }

    private static void step(Store.Refund r, int process, String txt, String title, int status) {
        r.process = process;
        r.process_txt = txt;
        r.processes.add(Map.of("title", title, "time", Store.now(), "status", status));
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02X", x));
        return b.toString();
    }
}
