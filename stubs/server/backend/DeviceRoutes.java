// Stand-in for the backend's device, room and water-order requests; part of BackendStub (replaces the remote server).
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Device routes of {@link BackendStub}: devs/* (bound meter, nearby and recent machines, washers and
 * driers by floor, their price items), rms* (bound rooms), schs/{sid}/bldgs.. (building, floor, room
 * lists), wods* (water orders: create holds the prepay, checkout charges what was used and returns
 * the rest), act/bal, instru and wdp.
 */
final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void install(BackendStub s) {
        Store st = s.store;
        s.route("GET", "v1/devs/rm_def", true, c -> {
            for (Store.Machine m : st.machines)
                if (m.rid != null && m.rid.equals(c.user.rid))
                    return mach(m);
            return new BackendStub.Reply(404, Map.of("Message", "该宿舍没有设备"));
        });
        s.route("GET", "v1/devs/machs/nearby", true, c -> {
            Map<String, Map<String, List<Object>>> floors = new LinkedHashMap<>();
            for (Store.Machine m : near(st, c, "mach"))
                floors.computeIfAbsent(m.fnm, k -> new LinkedHashMap<>())
                        .computeIfAbsent(m.gnm, k -> new ArrayList<>()).add(mach(m));
            List<Object> out = new ArrayList<>();
            floors.forEach((fnm, groups) -> {
                List<Object> grps = new ArrayList<>();
                groups.forEach((gnm, machs) -> grps.add(Map.of("gnm", gnm, "machs", machs)));
                out.add(Map.of("fnm", fnm, "grps", grps));
            });
            return out;
        });
        s.route("GET", "v1/devs/machs/rctl", true, c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Machine m : st.machines)
                for (Store.WaterOrder o : st.waterOrders)
                    if ("mach".equals(m.kind) && m.fid != null && o.did.equals(m.id) && o.mobile.equals(c.user.mobile)) {
                        out.add(mach(m));
                        break;
                    }
            return out;
        });
        for (String kind : new String[] {"wash", "haird"}) {
            String path = "v1/devs/" + (kind.equals("wash") ? "washs" : "haird");
            s.route("GET", path + "/floor", true, c -> {
                List<Object> out = new ArrayList<>();
                for (Store.Machine m : st.machines)
                    if (kind.equals(m.kind) && m.fid.equals(c.param("fid")))
                        out.add(mach(m));
                return out;
            });
            s.route("GET", path + "/nearby", true, c -> {
                Map<String, List<Object>> floors = new LinkedHashMap<>();
                for (Store.Machine m : near(st, c, kind))
                    floors.computeIfAbsent(m.fnm, k -> new ArrayList<>()).add(mach(m));
                List<Object> out = new ArrayList<>();
                floors.forEach((fnm, devs) -> out.add(Map.of("fnm", fnm, "devs", devs)));
                return out;
            });
            s.route("GET", path + "/pay/items", true, c -> kind.equals("wash") ? st.washItems : st.hairItems);
        }

        s.route("GET", "v1/rms", true, c -> {
            List<Object> out = new ArrayList<>();
            for (String rid : st.userRooms.getOrDefault(c.user.mobile, new ArrayList<>())) {
                Store.Node[] r = st.room(c.user.sid, rid);
                out.add(Map.of("id", rid, "name", r[0].name + " " + r[2].name, "band", r[1].name,
                        "curt", rid.equals(c.user.rid) ? 1 : 0));
            }
            return BackendStub.page(c, out);
        });
        s.route("POST", "v1/rms", true, c -> {
            String rid = c.param("v");
            List<String> mine = st.userRooms.computeIfAbsent(c.user.mobile, k -> new ArrayList<>());
            if (st.room(c.user.sid, rid) == null)
                return new BackendStub.Reply(404, Map.of("Message", "宿舍不存在"));
            if (mine.contains(rid))
                return new BackendStub.Reply(409, Map.of("Message", "宿舍已绑定"));
            mine.add(rid);
            if (c.user.rid == null)
                c.user.rid = rid;
            return null;
        });
        s.route("PUT", "v1/rms/setdefault/{rid}", true, c -> {
            if (c.var("rid").equals(c.user.rid))
                return new BackendStub.Reply(304, null);
            if (!st.userRooms.getOrDefault(c.user.mobile, new ArrayList<>()).contains(c.var("rid")))
                return new BackendStub.Reply(404, Map.of("Message", "未绑定该宿舍"));
            c.user.rid = c.var("rid");
            return null;
        });
        s.route("DELETE", "v1/rms/{rid}", true, c -> {
            List<String> mine = st.userRooms.getOrDefault(c.user.mobile, new ArrayList<>());
            if (!mine.remove(c.var("rid")))
                return new BackendStub.Reply(404, Map.of("Message", "未绑定该宿舍"));
            if (c.var("rid").equals(c.user.rid))
                c.user.rid = mine.isEmpty() ? null : mine.get(0);
            return null;
        });
        s.route("GET", "v1/schs/{sid}/bldgs", true, c -> nodes(c, st.school(c.var("sid")).buildings));
        s.route("GET", "v1/schs/{sid}/bldgs/{bid}/fls", true, c -> nodes(c, child(st.school(c.var("sid")).buildings,
                c.var("bid"))));
        s.route("GET", "v1/schs/{sid}/bldgs/{bid}/fls/{fid}/rms", true, c -> nodes(c,
                child(child(st.school(c.var("sid")).buildings, c.var("bid")), c.var("fid"))));

        s.route("GET", "v1/act/bal", true, c -> Map.of("v", c.user.balance.setScale(2).toPlainString()));
        s.route("GET", "v1/instru", true, c -> {
            String url = st.instructions.get(c.param("type"));
            return url == null ? new BackendStub.Reply(404, Map.of("Message", "暂无使用说明")) : Map.of("v", url);
        });
        s.route("GET", "v1/wdp/{no}/{ver}", true, c -> {
            for (Store.Machine m : st.machines)
                if (m.no.equals(c.var("no")))
                    return Map.of("no", Integer.parseInt(m.ver), "url", "http://static.example/wdp/" + m.no + "/" + m.ver);
            return new BackendStub.Reply(404, Map.of("Message", "没有程序"));
        });

        s.route("POST", "v1/wods", true, c -> {
            Store.Machine m = st.machine(String.valueOf(c.param("d_id")));
            if (m == null)
                return new BackendStub.Reply(404, Map.of("Message", "设备不存在"));
            BigDecimal pre = m.prepay;
            if (c.param("p_id") != null)
                for (Store.PriceItem i : m.kind.equals("wash") ? st.washItems : st.hairItems)
                    if (String.valueOf(i.id).equals(c.param("p_id")))
                        pre = i.pay;
            if (pre.signum() <= 0)
                return new BackendStub.Reply(400, Map.of("Message", "请选择价格"));
            if (c.user.balance.compareTo(pre) < 0)
                return new BackendStub.Reply(402, Map.of("Message", "余额不足"));
            st.book(c.user, pre, 2, "用水预付");
            Store.WaterOrder o = new Store.WaterOrder();
            o.hex = String.format("%08X", st.nextOrder++);
            o.code = "W" + o.hex;
            o.mobile = c.user.mobile;
            o.did = m.id;
            o.pre = pre;
            o.crt_dt = now();
            st.waterOrders.add(o);
            return new BackendStub.Reply(201, Map.of("hex", o.hex, "amt", pre, "c_amt", 0, "use_c", 0));
        });
        s.route("GET", "v1/wods", true, c -> {
            List<Object> out = new ArrayList<>();
            for (int i = st.waterOrders.size() - 1; i >= 0; i--) {
                Store.WaterOrder o = st.waterOrders.get(i);
                Store.Machine m = st.machine(o.did);
                if (o.mobile.equals(c.user.mobile) && !("unf".equals(c.param("status")) && o.settled)
                        && (c.param("no") == null || c.param("no").isEmpty() || m.no.equals(c.param("no"))))
                    out.add(light(o, m));
            }
            return BackendStub.page(c, out);
        });
        s.route("GET", "v1/wods/{code}", true, c -> {
            for (Store.WaterOrder o : st.waterOrders)
                if (o.code.equals(c.var("code")) && o.mobile.equals(c.user.mobile)) {
                    Map<String, Object> r = light(o, st.machine(o.did));
                    r.put("pre", o.pre);
                    r.put("pre_at", o.crt_dt);
                    r.put("bal", o.bal);
                    r.put("checkout_at", o.checkout_at);
                    return r;
                }
            return new BackendStub.Reply(404, Map.of("Message", "订单不存在"));
        });
        s.route("PUT", "v1/wods/cnf_dep/{hex}", true, c -> {
            Store.WaterOrder o = order(st, c);
            if (o == null || o.settled)
                return new BackendStub.Reply(404, Map.of("Message", "订单不存在"));
            o.confirmed = true;
            return null;
        });
        s.route("POST", "v1/wods/precheckout/{hex}", true, c -> {
            Store.WaterOrder o = order(st, c);
            if (o == null || o.settled)
                return new BackendStub.Reply(o == null ? 404 : 410, Map.of("Message", "没有要结算的订单"));
            o.bal = new BigDecimal(c.param("bal"));
            return null;
        });
        // The meter path sends bal (money left on the meter), the SDK path consumeAmt (money used).
        s.route("POST", "v1/wods/checkout/{hex}", true, c -> {
            Store.WaterOrder o = order(st, c);
            if (o == null || o.settled)
                return new BackendStub.Reply(o == null ? 404 : 410, Map.of("Message", "没有要结算的订单"));
            BigDecimal used = c.param("consumeAmt") != null ? new BigDecimal(c.param("consumeAmt"))
                    : o.pre.subtract(new BigDecimal(c.param("bal")));
            used = used.max(BigDecimal.ZERO).min(o.pre);
            o.cnsm = used;
            o.bal = o.pre.subtract(used);
            o.checkout_at = now();
            if (o.bal.signum() > 0)
                st.book(c.user, o.bal, 1, "用水退回");
            o.settled = true;
            return Map.of("code", o.code, "statxt", "已结账", "crt_dt", o.crt_dt, "pre", o.pre, "bal", o.bal,
                    "cnsm", o.cnsm);
        });
    }

    private static Store.WaterOrder order(Store st, BackendStub.Call c) {
        for (Store.WaterOrder o : st.waterOrders)
            if (o.hex.equalsIgnoreCase(c.var("hex")) && o.mobile.equals(c.user.mobile))
                return o;
        return null;
    }

    private static Map<String, Object> light(Store.WaterOrder o, Store.Machine m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", o.code);
        r.put("hex", o.hex);
        r.put("statxt", o.settled ? "已结账" : "未结账");
        r.put("crt_dt", o.crt_dt);
        r.put("month", o.crt_dt.substring(0, 7));
        r.put("cnsm", o.cnsm == null ? BigDecimal.ZERO : o.cnsm);
        r.put("r_amt", o.pre);
        r.put("desc", m.mnm + " " + m.name);
        r.put("tp", m.tp);
        return r;
    }

    private static List<Store.Machine> near(Store st, BackendStub.Call c, String kind) {
        List<String> names = Arrays.asList(String.valueOf(c.param("no")).split(","));
        List<Store.Machine> out = new ArrayList<>();
        for (Store.Machine m : st.machines)
            if (kind.equals(m.kind) && m.fid != null && names.contains(m.no))
                out.add(m);
        return out;
    }

    private static Map<String, Object> mach(Store.Machine m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.id);
        r.put("name", m.name);
        r.put("no", m.no);
        r.put("mnm", m.mnm);
        r.put("tp", m.tp);
        r.put("sta", m.sta);
        r.put("type", m.type);
        r.put("key", m.key);
        r.put("vcode", m.vcode);
        r.put("ver", m.ver);
        return r;
    }

    private static List<Store.Node> child(List<Store.Node> nodes, String id) {
        for (Store.Node n : nodes)
            if (n.id.equals(id))
                return n.children;
        return new ArrayList<>();
    }

    private static List<?> nodes(BackendStub.Call c, List<Store.Node> nodes) {
        List<Object> out = new ArrayList<>();
        for (Store.Node n : nodes)
            out.add(Map.of("id", n.id, "name", n.name));
        return BackendStub.page(c, out);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
