/*
 * Popup asking to turn on GPS, with a title and two buttons whose labels come from the caller. The
 * left (allow) button maps to BaseDialog.Confirm and the right (reject) button to Cancel, so both
 * close the dialog and report to the IOnDialogListener. There is no close-icon path, so OnCosle is
 * never called from here.
 */
package com.smart.campus2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * <p>description:打开gps弹出框</p>
 *
 */

public class GPSDialog extends BaseDialog implements View.OnClickListener {
    private Button btn_allow_open_gps ;
    private Button btn_reject_open_gps;
private TextView tv_gps_title;

    public GPSDialog(Context context, String title,String leftText, String rightText){
        super(context, R.layout.dialog_gps);
        tv_gps_title= (TextView) findViewById(R.id.tv_gps_title);
        btn_allow_open_gps= (Button) findViewById(R.id.btn_allow_open_gps);
        btn_reject_open_gps = (Button) findViewById(R.id.btn_reject_open_gps);

        tv_gps_title.setText(title);
        btn_allow_open_gps.setText(leftText);
        btn_reject_open_gps.setText(rightText);

        btn_allow_open_gps.setOnClickListener(this);
        btn_reject_open_gps.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_allow_open_gps://允许gps
                    Confirm();
                break;
            case R.id.btn_reject_open_gps://拒绝gps
                    Cancel();
                break;

        }
    }
}
