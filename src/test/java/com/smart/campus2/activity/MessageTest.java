/*
 * Tests message, service-centre, suggestion and survey screens, push registration and
 * notifications with Robolectric against server.store. Screen tests log in, start an activity,
 * wait for its list or page, then check started intents, loaded WebView URLs, toasts and the store
 * records changed by requests. laidOut, title and page read list rows, row titles and WebView URLs
 * for these checks, and suggest fills and submits the suggestion form for two tests. The
 * notification tests call NotificationUtil directly and read back the content intents the
 * notification manager kept.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import cn.jpush.android.api.JPushInterface;
import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.utils.NotificationUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, service centre, suggestion, survey page and push, against the backend stand-in. */
public class MessageTest extends AppTest {

    /**
     * Waits for the given number of rows without footers, then runs 100 ms of main-looper time so
     * the ListView lays out its child views; callers use getChildAt, which returns null before
     * layout.
     */
    private static ListView laidOut(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static CharSequence title(View row) {
        return ((TextView) row.findViewById(R.id.tv_problem_title)).getText();
    }

    private static String page(Activity a, int id) {
        // The last URL the WebView with this id was asked to load.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void messagesListReadAndDelete() {
        loggedIn(MOBILE);
        // The list reference is taken before the screen starts, so later reads see the server's
        // changes to the same list.
        List<Store.Message> stored = server.store.user(MOBILE).messages;
        MessageActivity screen = start(MessageActivity.class);
        ListView list = laidOut(screen, R.id.lmlv_ah_list, 2);
        list.getChildAt(0).performClick();
        Intent detail = next(screen);
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Starting the detail with the intent from the list shows the same message's page.
        Activity read = start(MessageDetailActivity.class, detail);
        assertEquals("http://static.example/mes/1", page(read, R.id.wv_m_content));
        // Opening the detail marks message 1 as read on the server, status 1.
        waitUntil(() -> stored.get(0).status == 1);

        // Deleting row 1 leaves only the message with id 1, so the rows are in the store's order.
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).id);
    }

    @Test
    public void serviceCentreOpensProblemsAndSuggestion() {
        loggedIn(MOBILE);
        ServiceCenterActivity screen = start(ServiceCenterActivity.class);
        ListView list = laidOut(screen, R.id.lv_hot_problem, 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // A scrolled-off row recycled for the second problem shows the second title.
        assertEquals(title(second), title(list.getAdapter().getView(1, first, list)));
        // Position 1 opens the second problem; the detail screen's title comes in the "title"
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent problem = next(screen);
        assertEquals("问题详情", problem.getStringExtra("title"));
        Activity details = start(ProblemDetailsActivity.class, problem);
        assertEquals("http://static.example/qa/2", page(details, R.id.wv_problem_details));
        screen.findViewById(R.id.ll_feedback).performClick();
        assertEquals(SuggestActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /**
     * Submits without waiting, so callers can either check an immediate refusal or wait for the
     * screen to finish.
     */
    private SuggestActivity suggest(String tel, String content) {
        loggedIn(MOBILE);
        SuggestActivity screen = start(SuggestActivity.class);
        ((EditText) screen.findViewById(R.id.id_et_tel)).setText(tel);
        ((EditText) screen.findViewById(R.id.id_et_content)).setText(content);
        screen.findViewById(R.id.id_btn_submit).performClick();
        return screen;
    }

    @Test
    public void suggestionIsSent() {
        SuggestActivity screen = suggest("13900000009", "No hot water in building 1");
        waitUntil(screen::isFinishing);
        assertEquals("投诉内容已经提交成功", ShadowToast.getTextOfLatestToast());
        // The store's suggestion keeps the entered phone and content; the sid of "s1" is the same
        // value push registration uses as the tag.
        Store.Suggestion s = server.store.suggestions.get(0);
        assertEquals("s1", s.sid);
        assertEquals("13900000009", s.m);
        assertEquals("No hot water in building 1", s.cnt);
    }

    @Test
    public void emptySuggestionIsRefused() {
        SuggestActivity screen = suggest("13900000009", "");
        // An empty content is refused before any request, so the toast is checked without waiting.
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(server.store.suggestions.isEmpty());
    }

    @Test
    public void questionSurveyShowsItsPage() {
        // Needs no login: the page URL comes from the "url" extra and is loaded as given.
        Activity screen = start(QuestionSurveyActivity.class, new Intent()
                .putExtra("id", "7").putExtra("url", "http://static.example/survey/7"));
        assertEquals("http://static.example/survey/7", page(screen, R.id.wv_m_content));
    }

    @Test
    public void pushRegistrationRegistersTheDeviceWithTagAndAlias() {
        loggedIn(MOBILE);
        // A registration broadcast with the app's category and package makes the app send this
        // device's registration to the server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .addCategory("com.smart.campus2").setPackage("com.smart.campus2"));
        // The saved registration status turns true once the server has answered.
        waitUntil(() -> AppPreference.I().getRegStatus());
        Store.User u = server.store.user(MOBILE);
        assertEquals("s1", u.device.get("tag"));
        // The device's rid on the server matches the id the JPush client reports.
        assertEquals(u.device.get("rid"), JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void notificationsOpenTheScreenOfTheirType() {
        NotificationUtil util = new NotificationUtil(RuntimeEnvironment.getApplication());
        // Types and expected screens line up by index: integral, coupon, question, fix and mall
        // open the screens at the same positions.
        String[] types = {"integral", "coupon", "question", "fix", "mall"};
        Class<?>[] screens = {MyIntegralActivity.class, UserCouponActivity.class, MessageActivity.class,
                RepairStateActivity.class, MallListActivity.class};
        for (String type : types)
            util.showNotification("loop", "title", "text", type);
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // All five notifications stay shown, so each type gets its own notification.
        assertEquals(5, shown.size());
        for (int i = 0; i < 5; i++) {
            Intent open = shadowOf(shown.get(i).contentIntent).getSavedIntent();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
        }
        // For the mall type the first argument ends up in the "status" extra.
        assertEquals("loop", shadowOf(shown.get(4).contentIntent).getSavedIntent().getStringExtra("status"));
    }

    @Test
    public void secondNotificationOfATypeOpensItsOwnItem() {
        NotificationUtil util = new NotificationUtil(RuntimeEnvironment.getApplication());
        util.showNotification("7", "title", "text", "fix");
        util.showNotification("8", "title", "text", "fix");
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two fix notifications each keep their own "id" extra instead of one replacing the other;
        // sorting makes the check independent of the order the manager returns them in.
        assertEquals(List.of("7", "8"), shown.stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id")).sorted().toList());
    }
}
