// Stand-in for the app's HTTP backend: repairs (mtnces), picture uploads (res), lost and found (lafs) and the
// user's room list (rms, GET only); replaces those requests of the remote server.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Routes of repairs, uploads, lost and found computed from {@link Store}. Error bodies the
 * screens toast as they come (eval, cls, delete) are plain text.
 */
final class RepairRoutes {
    private static final String[] STATES = {"", "已申请", "维修中", "待评价", "已评价", "维修异常"};

    static void install(BackendStub s) {
        Store store = s.store;
        s.route("GET", "v1/schs/{sid}/mtnce/elmts", true, c -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String name : store.repairItems.getOrDefault(c.var("sid"), List.of()))
                list.add(Map.of("name", name));
            return list;
        });
        s.route("POST", "v1/res", true, c -> {
            byte[] picture = filePart(c);
            if (picture == null)
                return new BackendStub.Reply(400, "请选择上传图片");
            String path = "res/" + (store.pictures.size() + 1) + ".jpg";
            store.pictures.put(path, picture);
            return Map.of("v", path);
        });
        s.route("GET", "v1/res/{name}", false, c -> {
            byte[] picture = store.pictures.get("res/" + c.var("name"));
            return picture == null ? new BackendStub.Reply(404, "") : picture;
        });
        s.route("GET", "v1/mtnces", true, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Repair r : store.repairs)
                if (r.mobile.equals(c.user.mobile))
                    list.add(0, Map.of("id", r.id, "itns", r.itns, "st", r.st, "sts", STATES[r.st], "tm", r.tm));
            return BackendStub.page(c, list);
        });
        s.route("POST", "v1/mtnces", true, c -> {
            Store.Node[] room = store.room(c.user.sid, c.param("rid"));
            if (room == null || empty(c.param("itns")) || empty(c.param("m")) || empty(c.param("cntc")))
                return new BackendStub.Reply(400, "请填写完整信息");
            Store.Repair r = new Store.Repair();
            r.id = String.valueOf(store.repairs.size() + 1);
            r.mobile = c.user.mobile;
            r.m = c.param("m");
            r.rid = room[2].id;
            r.cntc = c.param("cntc");
            r.rem = c.param("rem");
            r.itns = c.param("itns");
            r.res = empty(c.param("res")) ? new ArrayList<>() : Arrays.asList(c.param("res").split(","));
            r.st = 1;
            r.tm = Store.now();
            store.repairs.add(r);
            return Map.of("id", r.id);
        });
        s.route("GET", "v1/mtnces/{id}", true, c -> {
            Store.Repair r = repair(store, c);
            if (r == null)
                return new BackendStub.Reply(404, "维修记录不存在");
            Store.Node[] n = store.room(c.user.sid, r.rid);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("m", r.m);
            d.put("cntct", r.cntc);
            d.put("rname", n == null ? "" : n[0].name + "/" + n[1].name + "/" + n[2].name);
            d.put("itns", r.itns);
            d.put("pb", r.rem);
            d.put("imgs", urls(c, r.res));
            d.put("st", r.st);
            d.put("sts", STATES[r.st]);
            d.put("zyjn", r.zyjn);
            d.put("fwtd", r.fwtd);
            d.put("wxsd", r.wxsd);
            return d;
        });
        s.route("POST", "v1/mtnces/{id}/eval", true, c -> {
            Store.Repair r = repair(store, c);
            if (r == null)
                return new BackendStub.Reply(404, "维修记录不存在");
            int zyjn = c.param("zyjn", 0), fwtd = c.param("fwtd", 0), wxsd = c.param("wxsd", 0);
            if (Math.min(zyjn, Math.min(fwtd, wxsd)) < 1 || Math.max(zyjn, Math.max(fwtd, wxsd)) > 5)
                return new BackendStub.Reply(400, "评分须在1到5之间");
            if (r.st != 3)
                return new BackendStub.Reply(400, "该维修不能评价");
            r.zyjn = zyjn;
            r.fwtd = fwtd;
            r.wxsd = wxsd;
            r.st = 4;
            return null;
        });
        s.route("GET", "v1/lafs", true, c -> {
            String key = c.param("key");
            boolean my = "my".equals(c.param("status"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Laf l : store.lafs)
                if ((!my || l.mobile.equals(c.user.mobile)) && (empty(key) || l.nm.contains(key)))
                    list.add(0, laf(c, l));
            return BackendStub.page(c, list);
        });
        s.route("GET", "v1/lafs/{id}", true, c -> {
            Store.Laf l = laf(store, c);
            if (l == null)
                return new BackendStub.Reply(404, "信息不存在");
            Map<String, Object> d = laf(c, l);
            d.put("cntc", l.cntc);
            d.put("addr", l.addr);
            d.put("imgs", urls(c, l.res));
            return d;
        });
        s.route("PUT", "v1/lafs/{id}/cls", true, c -> {
            Store.Laf l = laf(store, c);
            if (l == null)
                return new BackendStub.Reply(404, "信息不存在");
            if (!l.mobile.equals(c.user.mobile))
                return new BackendStub.Reply(403, "只能关闭自己发布的信息");
            l.clsd = 1;
            return null;
        });
        s.route("DELETE", "v1/lafs/{id}", true, c -> {
            Store.Laf l = laf(store, c);
            if (l == null)
                return new BackendStub.Reply(404, "信息不存在");
            if (!l.mobile.equals(c.user.mobile))
                return new BackendStub.Reply(403, "只能删除自己发布的信息");
            store.lafs.remove(l);
            return null;
        });
        s.route("POST", "v1/lafs", true, c -> {
            if (empty(c.param("nm")) || empty(c.param("cntc")) || empty(c.param("addr")))
                return new BackendStub.Reply(400, "请填写完整信息");
            Store.Laf l = new Store.Laf();
            for (Store.Laf o : store.lafs)
                l.id = Math.max(l.id, o.id);
            l.id++;
            l.mobile = c.user.mobile;
            l.nm = c.param("nm");
            l.cntc = c.param("cntc");
            l.addr = c.param("addr");
            l.tp = c.param("tp", 1);
            l.res = empty(c.param("res")) ? new ArrayList<>() : Arrays.asList(c.param("res").split(","));
            l.crt_tm = Store.now();
            store.lafs.add(l);
            return Map.of("id", l.id);
        });
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** The caller's repair named in the path, or null. */
    private static Store.Repair repair(Store store, BackendStub.Call c) {
        for (Store.Repair r : store.repairs)
            if (r.id.equals(c.var("id")) && r.mobile.equals(c.user.mobile))
                return r;
        return null;
    }

    private static Store.Laf laf(Store store, BackendStub.Call c) {
        for (Store.Laf l : store.lafs)
            if (String.valueOf(l.id).equals(c.var("id")))
                return l;
        return null;
    }

    private static Map<String, Object> laf(BackendStub.Call c, Store.Laf l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", l.id);
        m.put("nm", l.nm);
        m.put("crt_tm", l.crt_tm);
        m.put("mine", l.mobile.equals(c.user.mobile) ? 1 : 0);
        m.put("tp", l.tp);
        m.put("clsd", l.clsd);
        return m;
    }

    /** Stored picture paths as URLs on this server. */
    private static List<String> urls(BackendStub.Call c, List<String> paths) {
        List<String> urls = new ArrayList<>();
        for (String p : paths)
            urls.add("http://" + c.headers.getFirst("Host") + "/v1/" + p);
        return urls;
    }

    /** Bytes of the first file part of a multipart/form-data body, or null. */
    private static byte[] filePart(BackendStub.Call c) {
        String type = c.headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=") && part.endsWith("\r\n"))
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
