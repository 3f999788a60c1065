/*
 * Runs xUtils GET and POST requests and turns their callbacks into calls on the one listener given
 * to the constructor. Success bodies and the end of each request pass straight through. Failures
 * are sorted by type and status code, and a 401 is announced to the whole app by broadcast instead
 * of reaching the listener. Both request methods share the listener field, so one instance reports
 * every request it starts to the same receiver.
 */
package com.smart.campus2.xutils3;

import android.content.Intent;

import com.smart.campus2.AppContext;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    /**
     * Set only by the constructor and may be null, in which case every callback is dropped.
     */
    private XHttpLisenter xHttpLisenter;

    public HttpUtils(XHttpLisenter xHttpLisenter) {
        this.xHttpLisenter = xHttpLisenter;
    }

    public void get(RequestParams params) {
        // The request runs asynchronously: get returns at once and results arrive later through
        // this callback.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (xHttpLisenter != null) {
                    xHttpLisenter.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (xHttpLisenter != null) {
                    // Errors that are not HttpException, such as no connection or a timeout,
                    // reach onError with status 0.
                    if (!(ex instanceof HttpException)) {
                        xHttpLisenter.onError(0, ex.getMessage());
                        return;
                    }
                    // If a 401 body is not JSON, the parse below throws, the outer catch prints
                    // it, and neither a broadcast nor onError follows.
                    try {
                        HttpException e = (HttpException) ex;
                        // A 401 never reaches the listener's onError.
                        if (e.getCode() == 401) {
                            // Session rejected: notify the app so it can handle the forced logout
                            String desc = new JSONObject(e.getResult()).optString("description");
                            // setPackage limits delivery to this app's own receivers, which read
                            // the server's description from the msg extra.
                            Intent mIntent = new Intent("com.smart.campus2.busy.online").setPackage(AppContext.getInstance().getPackageName());
                            mIntent.putExtra("msg", desc);
                            AppContext.getInstance().sendBroadcast(mIntent);
                        } else {
                            String msg;
                            // A body that is missing or not JSON falls back to an empty message,
                            // and optString also gives an empty string when Message is absent; for
                            // example, status 500 with body {"Message":"busy"} yields onError(500,
                            // "busy").
                            try {
                                msg = new JSONObject(e.getResult()).optString("Message");
                            } catch (Exception je) {
                                msg = "";
                            }
                            xHttpLisenter.onError(e.getCode(), msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cancellation produces no onError call on the listener.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils runs this after success, error or cancellation, so listeners can clean up
                // here without knowing which path ran.
                if (xHttpLisenter != null) {
                    xHttpLisenter.onFinished();
                }
            }
        });
    }

    /**
     * As in get, 401 is broadcast and other HTTP errors reach onError; other failures reach onError with status 0.
     */
    public void post(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (xHttpLisenter != null) {
                    xHttpLisenter.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (xHttpLisenter != null) {
                    if (!(ex instanceof HttpException)) {
                        // Throwable.getMessage() may be null, so listeners must accept a null msg
                        // when status is 0.
                        xHttpLisenter.onError(0, ex.getMessage());
                        return;
                    }
                    try {
                        HttpException e = (HttpException) ex;
                        if (e.getCode() == 401) {
                            // Session rejected: notify the app so it can handle the forced logout
                            String desc = new JSONObject(e.getResult()).optString("description");
                            Intent mIntent = new Intent("com.smart.campus2.busy.online").setPackage(AppContext.getInstance().getPackageName());
                            mIntent.putExtra("msg", desc);
                            AppContext.getInstance().sendBroadcast(mIntent);
                        } else {
                            String msg;
                            try {
                                msg = new JSONObject(e.getResult()).optString("Message");
                            } catch (Exception je) {
                                msg = "";
                            }
                            xHttpLisenter.onError(e.getCode(), msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (xHttpLisenter != null) {
                    xHttpLisenter.onFinished();
                }
            }
        });
    }

    /**
     * status is the HTTP code, or 0 for failures that have none; msg is the server's text,
     * possibly empty.
     */
    public interface XHttpLisenter {
        void onSuccess(String result);

        void onError(int status, String msg);

        void onFinished();
    }
}
