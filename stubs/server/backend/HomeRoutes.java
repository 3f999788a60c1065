// Stand-in for the app's HTTP backend: routes of the main screen, home and user tabs, messages, service centre,
// share reward and the app update (version record and the file it names).
package backend;

import java.util.ArrayList;
import java.util.Map;

final class HomeRoutes {

    static void install(BackendStub s) {
        Store store = s.store;
        // The record names the update file (the last segment of the stored url) on this server, at the
        // address it listens on; the file holds the version number.
        s.route("GET", "v1/v", false, c -> Map.of("nb", store.version.nb, "force", store.version.force,
                "des", store.version.des, "url", s.ip() + "dl/" + file(store)));
        s.route("GET", "dl/{name}", false, c -> c.var("name").equals(file(store))
                ? "APK " + store.version.nb : new BackendStub.Reply(404, Map.of("Message", "no file")));
        s.route("PUT", "v1/mes/{id}", true, c -> {
            Store.Message m = message(c);
            if (m == null)
                return new BackendStub.Reply(404, Map.of("Message", "消息不存在"));
            m.status = 1;
            return null;
        });
        s.route("DELETE", "v1/mes/{id}", true, c -> {
            Store.Message m = message(c);
            if (m == null)
                return new BackendStub.Reply(404, Map.of("Message", "消息不存在"));
            c.user.messages.remove(m);
            return null;
        });
        // The first share earns the reward in points; later shares earn nothing (v 0).
        s.route("POST", "v1/user/share", true, c -> {
            int v = store.shared.contains(c.user.mobile) ? 0 : store.share_reward;
            store.shared.add(c.user.mobile);
            c.user.points += v;
            return Map.of("v", v);
        });
        s.route("GET", "v1/schs/{sid}/qas", true, c -> BackendStub.page(c,
                store.qas.getOrDefault(c.var("sid"), new ArrayList<>())));
        s.route("POST", "v1/schs/{sid}/sug", true, c -> {
            if (store.school(c.var("sid")) == null)
                return new BackendStub.Reply(404, Map.of("Message", "学校不存在"));
            if (c.param("cnt") == null || c.param("cnt").isEmpty())
                return new BackendStub.Reply(400, Map.of("Message", "投诉内容不能为空"));
            Store.Suggestion g = new Store.Suggestion();
            g.sid = c.var("sid");
            g.mobile = c.user.mobile;
            g.m = c.param("m");
            g.cnt = c.param("cnt");
            store.suggestions.add(g);
            return null;
        });
    }

    private static String file(Store store) {
        return store.version.url.substring(store.version.url.lastIndexOf('/') + 1);
    }

    private static Store.Message message(BackendStub.Call c) {
        for (Store.Message m : c.user.messages)
            if (String.valueOf(m.id).equals(c.var("id")))
                return m;
        return null;
    }
}
