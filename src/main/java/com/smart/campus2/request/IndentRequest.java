package com.smart.campus2.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.bean.Consume;
import com.smart.campus2.bean.Indent;
import com.smart.campus2.bean.IndentDetails;
import com.smart.campus2.manager.WaterOrderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Water orders of the user: a page of the list (wods) and one order's detail (wods/{code}).
 */
public class IndentRequest {
    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Pages are zero-based. The callback gets a List of Indent, empty for an empty body.
     */
    public void requestIndents(int page, int pageSize) {
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new RequestListener<String>(callback) {
            @Override
            public void OnEnd(String result) {
                List<Indent> indents = TextUtils.isEmpty(result) ? new ArrayList<Indent>()
                        : new Gson().<List<Indent>>fromJson(result, new TypeToken<List<Indent>>() {
                        }.getType());
                if (callback != null)
                    callback.onSuccess(indents);
            }
        });
        manager.getOrders(page, pageSize, "all", null);
    }

    /**
     * The callback gets a Consume built from the order detail, or null for an empty body.
     */
    public void requestIndentDetail(String code) {
        WaterOrderManager manager = new WaterOrderManager();
        manager.setOnWebLoadListener(new RequestListener<String>(callback) {
            @Override
            public void OnEnd(String result) {
                IndentDetails details = TextUtils.isEmpty(result) ? null
                        : new Gson().fromJson(result, IndentDetails.class);
                if (callback != null)
                    callback.onSuccess(details == null ? null : toConsume(details));
            }
        });
        manager.getDetail(code);
    }

    /**
     * The order detail names no coupon, so usedActivities stays empty.
     */
    private static Consume toConsume(IndentDetails details) {
        Consume consume = new Consume();
        consume.surrenderValue = details.getBal() == null ? 0 : details.getBal().doubleValue();
        consume.advanceDeductions = details.getPre() == null ? 0 : details.getPre().doubleValue();
        consume.advanceDeductionsTime = details.getPre_at();
        consume.checkoutTime = details.getCheckout_at();
        consume.consumeAmount = details.getCnsm() == null ? 0 : details.getCnsm().doubleValue();
        // An order counts as settled once it has a checkout time.
        consume.isCheckOut = TextUtils.isEmpty(details.getCheckout_at()) ? 0 : 1;
        return consume;
    }
}
