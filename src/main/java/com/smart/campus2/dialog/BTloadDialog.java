/*
 * Popup using the dialog_btloading layout, its window moved by a y offset of -200 pixels from
 * where its gravity places it.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.smart.campus2.R;

/*
 *蓝牙启动弹出框
 * */
public class BTloadDialog extends BaseDialog {
    public BTloadDialog(Context context) {
        super(context,R.layout.dialog_btloading);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = -200;
        getWindow().setAttributes(params);
    }
}
