// Stand-in for the app's HTTP backend: mall and points routes (products, mall orders, points history, ads).
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mall and points routes of {@link BackendStub}: product lists and details (schs/{sid}/ps), orders
 * (sods: stock, balance and points checked and charged in the store), points history (itgl/his) and
 * the ads that pay points once per user (ads). Refusals the app shows as a toast carry the message as
 * a plain-text body.
 */
final class MallRoutes {


    static void install(BackendStub s) {
        Store st = s.store;
        s.route("GET", "v1/schs/{sid}/ps", true, c -> {
            String status = String.valueOf(c.param("status"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Product p : st.products)
                if (p.sid.equals(c.var("sid")) && p.status != 0 && ("all".equals(status) ? p.status >= 2
                        : "loop".equals(status) ? p.loop && p.status == 2 : status.equals(p.status + "")))
                    list.add(product(p, false));
            return BackendStub.page(c, list);
        });
        s.route("GET", "v1/schs/{sid}/ps/{pid}", true, c -> {
            Store.Product p = st.product(c.var("sid"), c.var("pid"));
            return p == null ? new BackendStub.Reply(404, "商品不存在") : product(p, true);
        });
        s.route("POST", "v1/sods", true, c -> {
            Store.Product p = st.product(c.user.sid, String.valueOf(c.param("pid")));
            int count = c.param("count", 0);
            boolean points = c.param("use_itgl", 0) == 1;
            if (p == null || p.status != 2 || (points ? p.ex_itgl : p.ex_bal) != 1)
                return new BackendStub.Reply(403, "该商品暂时不能购买");
            if (count < 1)
                return new BackendStub.Reply(400, "购买数量必须大于1");
            if (count > p.stock)
                return new BackendStub.Reply(409, "库存不足");
            BigDecimal money = points ? BigDecimal.ZERO : p.amt.multiply(BigDecimal.valueOf(count));
            int itgl = points ? p.itgl * count : 0;
            if (points && itgl > c.user.points)
                return new BackendStub.Reply(402, "积分不足");
            if (money.compareTo(c.user.balance) > 0)
                return new BackendStub.Reply(402, "余额不足");
            String now = Store.now();
            p.stock -= count;
            if (money.signum() > 0)
                st.book(c.user, money, 2, "商城");
            if (points)
                st.points(c.user, "兑换" + p.nm, itgl, 2, now);
            Store.MallOrder o = new Store.MallOrder();
            o.code = "S" + now.replaceAll("\\D", "") + String.format("%04d", st.mallOrders.size() + 1);
            o.mobile = c.user.mobile;
            o.pid = p.id;
            o.pnm = p.nm;
            o.p_url = p.url;
            o.imgs = new ArrayList<>(p.imgs);
            o.count = count;
            o.price = money;
            o.itgl = itgl;
            o.sta = 1;
            o.crt_dt = now;
            st.mallOrders.add(0, o);
            return null;
        });
        s.route("GET", "v1/sods", true, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.MallOrder o : st.mallOrders)
                if (o.mobile.equals(c.user.mobile)) {
                    Map<String, Object> r = order(o);
                    r.put("month", o.crt_dt.substring(0, 7));
                    r.put("amttxt", o.itgl > 0 ? "-" + o.itgl + "积分" : "-" + o.price + "元");
                    r.put("p_url", o.p_url);
                    list.add(r);
                }
            return BackendStub.page(c, list);
        });
        s.route("GET", "v1/sods/{code}", true, c -> {
            for (Store.MallOrder o : st.mallOrders)
                if (o.mobile.equals(c.user.mobile) && o.code.equals(c.var("code"))) {
                    Map<String, Object> r = order(o);
                    r.put("amt", o.count);
                    r.put("price", o.price);
                    r.put("itgl", o.itgl);
                    r.put("imgs", o.imgs);
                    return r;
                }
            return new BackendStub.Reply(404, "订单不存在");
        });
        s.route("GET", "v1/itgl/his", true, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.PointsChange p : st.pointsHistory)
                if (p.mobile.equals(c.user.mobile))
                    list.add(Map.of("itgl_type", p.itgl_type, "chg", p.chg, "fd_type", p.fd_type,
                            "crt_tm", p.crt_tm, "month", p.crt_tm.substring(0, 7)));
            return BackendStub.page(c, list);
        });
        s.route("GET", "v1/ads/int/detail", true, c -> {
            String today = Store.now().substring(0, 10);
            int t = 0, left = 0, total = 0;
            for (Store.Ad a : st.ads) {
                String when = a.claimed.get(c.user.mobile);
                if (when != null) {
                    total += a.integral;
                    if (when.startsWith(today))
                        t += a.integral;
                } else if (a.open)
                    left += a.integral;
            }
            return Map.of("tInt", t, "sInt", left, "cInt", total, "url", st.adsDetailUrl);
        });
        s.route("GET", "v1/ads", true, c -> {
            int type = c.param("type", 1), mode = c.param("mode", 1);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Ad a : st.ads) {
                int t = a.claimed.containsKey(c.user.mobile) ? 3 : a.open ? 1 : 2;
                if (t == type && a.mode == mode)
                    list.add(Map.of("id", a.id, "type", t, "img", a.img, "integral", a.integral,
                            "showstr", t == 3 ? "已领取" : String.valueOf(a.showstr)));
            }
            return BackendStub.page(c, list);
        });
        // sta: 0 no such ad, 1 open (count down time seconds, then claim), 4 coming, 5 already claimed.
        s.route("GET", "v1/ads/{id}", true, c -> {
            Store.Ad a = st.ad(c.var("id"));
            int sta = a == null ? 0 : a.claimed.containsKey(c.user.mobile) ? 5 : a.open ? 1 : 4;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("sta", sta);
            r.put("time", a == null ? 0 : a.time);
            r.put("url", a == null ? "about:blank" : a.url);
            return r;
        });
        // sta: 0 not claimable, 1 claimed now (points added), 2 claimed before (nothing added).
        s.route("POST", "v1/ads/{id}", true, c -> {
            Store.Ad a = st.ad(c.var("id"));
            if (a == null || !a.open)
                return Map.of("sta", 0);
            if (a.claimed.containsKey(c.user.mobile))
                return Map.of("sta", 2);
            String now = Store.now();
            a.claimed.put(c.user.mobile, now);
            st.points(c.user, "广告积分", a.integral, 1, now);
            return Map.of("sta", 1);
        });
    }

    private static Map<String, Object> product(Store.Product p, boolean detail) {
        // A product that is not on sale can be seen but not bought.
        int bal = p.status == 2 ? p.ex_bal : 0, itg = p.status == 2 ? p.ex_itgl : 0;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("nm", p.nm);
        r.put("ex_bal", bal);
        r.put("ex_itgl", itg);
        if (detail) {
            r.put("desc", p.desc);
            r.put("imgs", p.imgs);
            r.put("amt", p.amt);
            r.put("itgl", p.itgl);
        } else {
            r.put("id", p.id);
            r.put("url", p.url);
            r.put("amt_txt", p.amt + "元");
            r.put("itgl_txt", p.itgl + "积分");
        }
        return r;
    }

    private static Map<String, Object> order(Store.MallOrder o) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", o.code);
        r.put("pnm", o.pnm);
        r.put("crt_dt", o.crt_dt);
        r.put("sta", o.sta);
        r.put("statxt", o.sta == 1 ? "待发货" : "已发货");
        return r;
    }
}
