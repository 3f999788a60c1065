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
        r.put("m", u.name);
        r.put("sno", u.sno);
        r.put("sid", u.sid);
        r.put("sex", u.sex);
        r.put("dep", u.dep);
        r.put("ava_url", u.ava_url);
        r.put("id_no", u.id_no);
        r.put("nm", nick.get(u.mobile));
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

    // ---- Money (recharge, account history, refunds): rcg/cfg, rods, act/*, wdw*, and the water orders
    // the refund form checks (GET wods) ----
    public Recharge recharge;
    /** Per account (mobile): history, recharge orders, refunds, water orders. */
    public Map<String, Money> money = new LinkedHashMap<>();

    public static class Recharge {
        public List<Map<String, String>> items = new ArrayList<>(), chans = new ArrayList<>();
        /** WeChat pay merchant data put into the tenpay order (`v`). */
        public String wx_appid, wx_partnerid;
    }

    public static class Money {
        public List<Entry> history = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Refund> refunds = new ArrayList<>();
    }

    /** Account history row (bean AccountHistory); fd_type 1 money in, else money out. Newest first. */
    public static class Entry {
        public BigDecimal chg, bf, aft;
        public int fd_type;
        public String act_type, crt_tm, month;
    }

    /** Recharge order from POST rods; status stays "unpaid" until the payment provider notifies the server. */
    public static class Order {
        public String id, chan, itm_id, status;
        public BigDecimal amt;
    }

    /** process: 0 applied, 1 accepted (may be cancelled), 2 refunding, 3 failed/cancelled, 4 done. */
    public static class Refund {
        public String id, title, apply_time, process_txt, account, identifier, contact, reason, real_name, doubt_url;
        public int type, process;
        public BigDecimal amt;
        /** Steps shown by the detail page: title, time, status (1 done, 2 in progress, 3 failed). */
        public List<Map<String, Object>> processes = new ArrayList<>();
    }

    public Money money(User u) {
        return money.computeIfAbsent(u.mobile, k -> new Money());
    }

    /** Changes the balance and writes the history row for it. */
    public void book(User u, BigDecimal chg, int fdType, String actType) {
        Entry e = new Entry();
        e.bf = u.balance;
        u.balance = fdType == 1 ? u.balance.add(chg) : u.balance.subtract(chg);
        e.aft = u.balance;
        e.chg = chg;
        e.fd_type = fdType;
        e.act_type = actType;
        e.crt_tm = now();
        e.month = e.crt_tm.substring(0, 7);
        money(u).history.add(0, e);
    }

    public static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    // ---- Repairs and lost and found ----

    /** Repair items of each school (school id to names). */
    public Map<String, List<String>> repairItems = new LinkedHashMap<>();
    public List<Repair> repairs = new ArrayList<>();
    public List<Laf> lafs = new ArrayList<>();
    /** Uploaded pictures: path (as answered to POST res) to bytes. */
    public Map<String, byte[]> pictures = new LinkedHashMap<>();

    /** st: 1 applied, 2 repairing, 3 to evaluate, 4 evaluated, 5 failed. Scores 1-5, 0 before evaluation. */
    public static class Repair {
        public String id, mobile, m, rid, cntc, rem, itns, tm;
        public List<String> res = new ArrayList<>();
        public int st, zyjn, fwtd, wxsd;
    }

    /** Lost-and-found item; tp 1 lost (seek), 2 found (neck); clsd 1 once closed by its owner. */
    public static class Laf {
        public int id, tp, clsd;
        public String mobile, nm, cntc, addr, crt_tm;
        public List<String> res = new ArrayList<>();
    }


    // ---- Device area: machines, bound rooms, water orders, price items, instructions ----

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

    // Home, user tab, messages, service centre: hot problems per school id, suggestions sent,
    // the points the first share earns and the accounts that have shared.
    public Map<String, List<Qa>> qas = new LinkedHashMap<>();
    public List<Suggestion> suggestions = new ArrayList<>();
    public int share_reward;
    public List<String> shared = new ArrayList<>();

    public static class Qa {
        public String tt, url;
    }

    public static class Suggestion {
        public String sid, mobile, m, cnt;
    }

    // --- Account and school area: SMS codes, agreement, departments, nicknames, avatars, switch-school checks ---

    /** Last SMS code sent to each mobile (reg/vc, pwd/fgt, mobile/chg); the server also prints it. */
    public Map<String, String> sms = new LinkedHashMap<>();
    /** Address of the registration agreement (GET reg/agrt). */
    public String agreement;
    /** Departments by school id; a user's dep holds the department name. */
    public Map<String, List<Dept>> deps = new LinkedHashMap<>();
    /** Nickname (UserInfo nm) by mobile. */
    public Map<String, String> nick = new LinkedHashMap<>();
    /** Uploaded avatar (part "1211" of POST user/ava) by mobile. */
    public Map<String, String> avatars = new LinkedHashMap<>();
    /** An unsettled water order (change-school answers 406). */
    public boolean unsettled(User u) {
        for (WaterOrder o : waterOrders)
            if (o.mobile.equals(u.mobile) && !o.settled)
                return true;
        return false;
    }

    /** A refund still being processed (change-school answers 403, a new refund is refused). */
    public boolean refunding(User u) {
        for (Refund r : money(u).refunds)
            if (r.process <= 2)
                return true;
        return false;
    }

    public static class Dept {
        public String id, nm;
    }

    // --- Mall and points: products, mall orders, points history, ads ---

    public List<Product> products = new ArrayList<>();
    public List<MallOrder> mallOrders = new ArrayList<>();
    public List<PointsChange> pointsHistory = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    /** Page shown under the points counters (ads/int/detail). */
    public String adsDetailUrl;

    /** A school's mall product. status: 0 hidden, 1 coming, 2 on sale, 3 paused; loop: in the mall banner. */
    public static class Product {
        public String id, sid, nm, desc, url;
        public List<String> imgs = new ArrayList<>();
        public BigDecimal amt = BigDecimal.ZERO;
        public int itgl, ex_bal, ex_itgl, status, stock;
        public boolean loop;
    }

    /** One purchase: paid either in money (price) or in points (itgl). sta 1 awaiting delivery. */
    public static class MallOrder {
        public String code, mobile, pid, pnm, p_url, crt_dt;
        public List<String> imgs = new ArrayList<>();
        public int count, itgl, sta;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** A change of a user's points; fd_type 1 gain, 2 spend. */
    public static class PointsChange {
        public String mobile, itgl_type, crt_tm;
        public int chg, fd_type;
    }

    /** An ad that pays points once per user after time seconds of viewing; mode 2 big, 1 small. */
    public static class Ad {
        public String id, img, url, showstr;
        public int integral, mode, time;
        public boolean open;
        /** Who claimed it: mobile to claim time (yyyy-MM-dd HH:mm). */
        public Map<String, String> claimed = new LinkedHashMap<>();
    }

    public Product product(String sid, String id) {
        for (Product p : products)
            if (p.sid.equals(sid) && p.id.equals(id) && p.status != 0)
                return p;
        return null;
    }

    public Ad ad(String id) {
        for (Ad a : ads)
            if (a.id.equals(id))
                return a;
        return null;
    }

    /** Adds to (fd_type 1) or takes from (2) the user's points and records the change. */
    public void points(User u, String what, int chg, int fd_type, String time) {
        u.points += fd_type == 1 ? chg : -chg;
        PointsChange c = new PointsChange();
        c.mobile = u.mobile;
        c.itgl_type = what;
        c.chg = chg;
        c.fd_type = fd_type;
        c.crt_tm = time;
        pointsHistory.add(0, c);
    }
}
