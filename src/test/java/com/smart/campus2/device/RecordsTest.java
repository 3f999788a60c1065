/*
 * Tests the screens around the devices: water-order history, order list and detail, the bath
 * screen's balance and instructions link, and the guide. Before each test an account is logged in
 * and one settled water order is added to the server store. Each screen then loads that order
 * through its own request. The tests wait on list rows or text, then check what is shown or which
 * screen and extra a tap starts.
 */
package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.smart.campus2.R;
import com.smart.campus2.activity.BathActivity;
import com.smart.campus2.activity.GuidePageActivity;
import com.smart.campus2.activity.IndentActivity;
import com.smart.campus2.activity.OrderDetailActivity;
import com.smart.campus2.activity.ProblemDetailsActivity;
import com.smart.campus2.activity.UseWeaterHistoryActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

/** Around the devices: water-order history, order list and detail, instructions, balance, the guide. */
public class RecordsTest extends DeviceAppTest {

    /**
     * The seeded order, kept so a test can compare the code the order list passes on.
     */
    private Store.WaterOrder settled;

    @Before
    public void login() {
        loggedIn(MOBILE);
        settled = new Store.WaterOrder();
        settled.hex = "1A2B0100";
        // The code is "W" plus the hex, here W1A2B0100, and it comes back as the "code" extra of
        // the detail intent.
        settled.code = "W" + settled.hex;
        settled.mobile = MOBILE;
        settled.did = "m1";
        settled.pre = new BigDecimal("5.00");
        settled.cnsm = new BigDecimal("1.50");
        // The remaining balance is pre minus cnsm: 5.00 - 1.50 = 3.50, which the detail screen
        // shows as "3.5".
        settled.bal = new BigDecimal("3.50");
        settled.crt_dt = "2024-10-01 08:00:00";
        settled.checkout_at = "2024-10-01 08:20:00";
        // Marked settled so the history row shows the checked-out state label.
        settled.settled = true;
        server.store.waterOrders.add(settled);
    }

    private static ListView rows(Activity a, int n) {
        ListView l = a.findViewById(R.id.lmlv_ah_list);
        // Only data rows are counted, because header and footer views are subtracted from the
        // adapter count, so n = 1 waits for the one seeded order.
        waitUntil(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() >= n);
        return l;
    }

    @Test
    public void waterHistoryListsTheOrders() {
        ListView l = rows(start(UseWeaterHistoryActivity.class), 1);
        // The row at the first data position is checked after the header views, and its state hint
        // reads the settled label.
        assertEquals("已结账", ((TextView) l.getAdapter().getView(l.getHeaderViewsCount(), null, l)
                .findViewById(R.id.id_ident_hint_state)).getText().toString());
    }

    @Test
    public void orderListOpensTheOrdersDetail() {
        IndentActivity list = start(IndentActivity.class);
        ListView l = rows(list, 1);
        int p = l.getHeaderViewsCount();
        // Item positions include header views, so p is the first data row, and the same value is
        // passed as the row id.
        l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
        Intent detail = next(list);
        assertEquals(settled.code, detail.getStringExtra("code"));
        OrderDetailActivity d = start(OrderDetailActivity.class, detail);
        TextView refund = d.findViewById(R.id.order_detail_surrender_value);
        // Polls because the detail fills in only after its own request; "3.5" is the seeded bal.
        waitUntil(() -> "3.5".equals(refund.getText().toString()));
        // The bath state label shown for this order is fixed text checked as is.
        assertEquals("已登记,可洗澡", ((TextView) d.findViewById(R.id.order_detail_bath_state)).getText().toString());
    }

    @Test
    public void bathShowsBalanceAndOpensInstructions() {
        BathActivity bath = start(BathActivity.class);
        TextView amount = bath.findViewById(R.id.id_user_amount);
        // "12.5" is the account balance held by the server store, shown once the bath screen has
        // loaded.
        waitUntil(() -> "12.5".equals(amount.getText().toString()));
        bath.findViewById(R.id.iv_device_instructions).performClick();
        // Waits until the next started screen is the instructions page, and only then takes it
        // with next.
        waitUntil(() -> shadowOf(bath).peekNextStartedActivity() != null
                && ProblemDetailsActivity.class.getName().equals(shadowOf(bath).peekNextStartedActivity().getComponent().getClassName()));
        // The started page carries the store's instruction URL under key "1".
        assertEquals(server.store.instructions.get("1"), next(bath).getStringExtra("url"));
    }

    @Test
    public void guideReturnsToItsCaller() {
        GuidePageActivity g = start(GuidePageActivity.class);
        // Going back from the guide sets RESULT_OK as the result for the screen that opened it.
        g.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
    }
}
