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

    // --- Mall and points (issue 7): products, mall orders, points history, ads ---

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
