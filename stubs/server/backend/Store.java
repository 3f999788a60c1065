// Stand-in for the app's HTTP backend: its data store, seeded from stubs/server/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data behind the app's HTTP backend: the store of {@link BackendStub}, loaded from
 * one seed file (stubs/server/seed.json relative to the working directory, or the path in the system
 * property {@code backend.seed}). Fields are public so handlers and tests read and change them directly.
 */
public class Store {

    public List<User> users = new ArrayList<>();
    public List<School> schools = new ArrayList<>();
    public Version version;
    /** Issued access tokens: token to mobile. */
    public Map<String, String> tokens = new LinkedHashMap<>();

    public static class User {
        public String mobile, password, name, sno, sex, dep, ava_url, id_no, sid;
        /** Default room id (a room of the school's buildings). */
        public String rid;
        public BigDecimal balance = BigDecimal.ZERO, deposit = BigDecimal.ZERO;
        public int points, has_unchk_rsd_order;
        public List<Coupon> coupons = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        /** Push registration from PUT usrdevs: id, rid, name, tag. */
        public Map<String, String> device;
    }

    /** status: 1 claimable, 2 usable, 4/16 used, 8 expired. */
    public static class Coupon {
        public int id, status, type;
        public String name, start, end;
        public BigDecimal amt = BigDecimal.ZERO;
    }

    /** status: 0 unread, 1 read. */
    public static class Message {
        public int id, status;
        public String title, date, url;
    }

    public static class School {
        public String id, name, tel, m_s, share_url, share_txt, cir, wdsy, wxbx;
        public int en_mall;
        public Funcs funcs;
        public List<Banner> banners = new ArrayList<>();
        public List<Node> buildings = new ArrayList<>();
    }

    public static class Funcs {
        public int cur_idx;
        public List<Func> fucs = new ArrayList<>();
    }

    public static class Func {
        public int key, elb;
        public String tle, pmp, nam;
    }

    /** type 1 picture banner, 2 marquee. */
    public static class Banner {
        public int type;
        public String title, url, img;
    }

    /** Building, floor or room: children are floors of a building, rooms of a floor. */
    public static class Node {
        public String id, name;
        public List<Node> children = new ArrayList<>();
    }

    public static class Version {
        public int nb;
        public boolean force;
        public String des, url;
    }

    public static Store load() {
        String path = System.getProperty("backend.seed", "stubs/server/seed.json");
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                    Store.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    public User user(String mobile) {
        for (User u : users)
            if (u.mobile.equals(mobile))
                return u;
        return null;
    }

    public School school(String id) {
        for (School s : schools)
            if (s.id.equals(id))
                return s;
        return null;
    }

    /** The `user` record the app reads (bean UserInfo); bal and t_amt always present. */
    public Map<String, Object> record(User u) {
        School s = school(u.sid);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("m", u.mobile);
        r.put("sno", u.sno);
        r.put("sid", u.sid);
        r.put("sex", u.sex);
        r.put("dep", u.dep);
        r.put("ava_url", u.ava_url);
        r.put("id_no", u.id_no);
        r.put("nm", u.name);
        r.put("bal", u.balance);
        r.put("deposit_amt", u.deposit);
        r.put("itg", u.points);
        r.put("has_unchk_rsd_order", u.has_unchk_rsd_order);
        int unread = 0, unget = 0, usable = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Message m : u.messages)
            if (m.status == 0)
                unread++;
        for (Coupon c : u.coupons) {
            if (c.status == 1)
                unget++;
            if (c.status == 2) {
                usable++;
                total = total.add(c.amt);
            }
        }
        r.put("has_msg", unread > 0 ? 1 : 0);
        r.put("has_unget_coupon", unget > 0 ? 1 : 0);
        r.put("useable_cpn_ct", usable);
        r.put("t_amt", total);
        if (s != null) {
            r.put("snm", s.name);
            r.put("tel", s.tel);
            r.put("m_s", s.m_s);
            r.put("en_mall", s.en_mall);
            r.put("share_url", s.share_url);
            r.put("share_txt", s.share_txt);
            r.put("cir", s.cir);
            r.put("wdsy", s.wdsy);
            r.put("wxbx", s.wxbx);
            for (Node b : s.buildings)
                for (Node f : b.children)
                    for (Node room : f.children)
                        if (room.id.equals(u.rid)) {
                            r.put("bid", b.id);
                            r.put("bnm", b.name);
                            r.put("fid", f.id);
                            r.put("fnm", f.name);
                            r.put("rid", room.id);
                            r.put("rnm", room.name);
                        }
        }
        return r;
    }

    // ---- Device area (issue 9): machines, bound rooms, water orders, price items, instructions ----

    /** Machines; kind "mach" (bath meters and drinking-water heaters), "wash" or "haird". */
    public List<Machine> machines = new ArrayList<>();
    /** Rooms each account has bound (mobile to room ids); the default room is User.rid. */
    public Map<String, List<String>> userRooms = new LinkedHashMap<>();
    public List<PriceItem> washItems = new ArrayList<>(), hairItems = new ArrayList<>();
    /** Instruction page per type (1 bath, 2 heater). */
    public Map<String, String> instructions = new LinkedHashMap<>();
    public List<WaterOrder> waterOrders = new ArrayList<>();
    public int nextOrder = 0x1A2B0001;

    /** vcode 1 meter protocol, 2 SDK; rid for room meters, fid for floor machines; prepay held per use. */
    public static class Machine {
        public String id, no, name, mnm, kind, key, ver, rid, fid, fnm, gnm;
        public int vcode, tp, sta, type;
        public BigDecimal prepay = BigDecimal.ZERO;
    }

    public static class PriceItem {
        public int id;
        public String name, no, desc, tag;
        public BigDecimal pay;
    }

    /** pre = money held at creation; at checkout bal = money returned, cnsm = money charged. */
    public static class WaterOrder {
        public String code, hex, mobile, did, crt_dt, checkout_at;
        public BigDecimal pre, bal, cnsm;
        public boolean confirmed, settled;
    }

    public Machine machine(String id) {
        for (Machine m : machines)
            if (m.id.equals(id))
                return m;
        return null;
    }

    /** Building, floor and room of a room id in the user's school, or null. */
    public Node[] room(String sid, String rid) {
        School s = school(sid);
        if (s != null)
            for (Node b : s.buildings)
                for (Node f : b.children)
                    for (Node r : f.children)
                        if (r.id.equals(rid))
                            return new Node[] {b, f, r};
        return null;
    }
}
