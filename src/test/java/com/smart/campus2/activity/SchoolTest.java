/*
 * Covers choosing a school, through a paged list with search, and switching school, through
 * search, a confirm dialog and the two dialogs raised by an unsettled water order or an open
 * refund. Tests seed extra rows in `server.store` before starting a screen. `pickSouth` is the
 * common path: log in, open the switch screen, tap the second of its two schools and confirm.
 * `assertSwitchedAndLoggedOut` then checks result code 6, the new school id s2, the login screen
 * being started and the login flag being cleared.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.bean.School;
import com.smart.campus2.dialog.HasOrderUnCheckOutDialog;
import com.smart.campus2.dialog.HasRefundUnFinishedDialog;
import com.smart.campus2.dialog.SwitchSchoolDialog;
import com.smart.campus2.view.LoadMoreListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** School jobs: choose with search and paging, switch school with its dialogs. */
public class SchoolTest extends AppTest {

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so that waits for a count of 0 cannot pass before
        // loading. The load-more footer is left out.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void chooseLoadsMoreThenSearchesFromTheStart() {
        // The 25 added schools plus the store's two seeded ones make 27 rows once both pages are
        // in: 20 on the first page, 7 on the second.
        for (int i = 0; i < 25; i++) {
            Store.School s = new Store.School();
            s.id = "t" + i;
            s.name = "Town School " + i;
            server.store.schools.add(s);
        }
        SchoolChooseActivity choose = start(SchoolChooseActivity.class, new Intent().putExtra("fromRegister", true));
        LoadMoreListView list = choose.findViewById(R.id.lmlv_school);
        waitUntil(() -> rows(list) == 20);
        // Reporting the last visible item at the end of the list makes the list request its next
        // page.
        list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        waitUntil(() -> rows(list) == 27);

        ((EditText) choose.findViewById(R.id.et_search)).setText("North");
        waitUntil(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        School school = (School) shadowOf(choose).getResultIntent().getSerializableExtra("school");
        assertEquals("s1", school.getId());
        // The chooser returns the School bean under "school" with result code 100.
        assertEquals(100, shadowOf(choose).getResultCode());
    }

    /** A keyword matching no school leaves the switch list empty. */
    @Test
    public void switchSearchWithNoMatchEmptiesTheList() {
        loggedIn(MOBILE);
        SwitchSchoolActivity screen = start(SwitchSchoolActivity.class);
        ListView list = screen.findViewById(R.id.mListView);
        // The pull-to-refresh header's refreshing view. Its hiding marks the empty search as
        // finished, since a count of 0 alone would also hold mid-load.
        View refreshing = ((ViewGroup) screen.findViewById(R.id.mPullToRefreshView)).getChildAt(0)
                .findViewById(R.id.refreshing);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        ((EditText) screen.findViewById(R.id.mSearch)).setText("North");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        ((EditText) screen.findViewById(R.id.mSearch)).setText("Nowhere");
        waitUntil(() -> refreshing.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
    }

    private SwitchSchoolActivity pickSouth() {
        loggedIn(MOBILE);
        SwitchSchoolActivity screen = start(SwitchSchoolActivity.class);
        ListView list = screen.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        ((SwitchSchoolDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mYes).performClick();
        return screen;
    }

    private void assertSwitchedAndLoggedOut(SwitchSchoolActivity screen) {
        waitUntil(screen::isFinishing);
        assertEquals(6, shadowOf(screen).getResultCode());
        assertEquals("South Campus College", shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals("s2", server.store.user(MOBILE).sid);
        // Read from the application, where the login screen's start is recorded rather than on the
        // switch screen.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(AppPreference.I().isLogin());
    }

    @Test
    public void switchSchoolThenLogsOut() {
        assertSwitchedAndLoggedOut(pickSouth());
    }

    @Test
    public void unsettledOrderAsksFirst() {
        Store.WaterOrder o = new Store.WaterOrder();
        o.mobile = MOBILE;
        // A water order for this user makes the switch ask first; the school id stays s1 until the
        // dialog is confirmed.
        server.store.waterOrders.add(o);
        SwitchSchoolActivity screen = pickSouth();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HasOrderUnCheckOutDialog);
        assertEquals("s1", server.store.user(MOBILE).sid);
        ShadowDialog.getLatestDialog().findViewById(R.id.mYes).performClick();
        assertSwitchedAndLoggedOut(screen);
    }

    @Test
    public void openRefundRefuses() {
        // An open refund on the user's money record: the dialog can only be acknowledged, and the
        // school never changes.
        server.store.money(server.store.user(MOBILE)).refunds.add(new Store.Refund());
        SwitchSchoolActivity screen = pickSouth();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HasRefundUnFinishedDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您有未完成的退款申请，完成后才能切换学校",
                ((TextView) dialog.findViewById(R.id.mMessage)).getText().toString());
        dialog.findViewById(R.id.mISee).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("s1", server.store.user(MOBILE).sid);
    }
}
