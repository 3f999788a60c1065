/*
 * Non-cancelable yes/no popup whose button handlers both come from the caller, so each handler
 * must dismiss the dialog. The setters return this for chaining.
 */
package com.smart.campus2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.smart.campus2.R;

/**
 * <p>description:切换学校</p>
 */

public class SwitchSchoolDialog extends Dialog {
    public SwitchSchoolDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setCancelable(false);
        setContentView(R.layout.dialog_switch_school);

    }

    /**
     * Looks up mYes on each call, which works because the constructor has already set the layout.
     */
    public SwitchSchoolDialog setOnYesClickLisenter(View.OnClickListener onClickListener ) {
        findViewById(R.id.mYes).setOnClickListener(onClickListener);
        return this;
    }

    public SwitchSchoolDialog setOnNoClickLisenter(View.OnClickListener onClickListener ) {
       findViewById(R.id.mNo).setOnClickListener(onClickListener);
        return this;
    }
}
