/*
 * Callback that reports a selection change as a URL string.
 */
package com.smart.campus2.fragment;

public interface OnSelectChangedListener {
    void onChanged(String url);
}
