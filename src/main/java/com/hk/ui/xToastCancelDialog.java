/*
 * Builds a two-button confirm dialog from string resources: OK runs the caller's listener and
 * Cancel dismisses the dialog. The dialog is kept in a field so dismiss() can close it later,
 * which means createDialog has to run first or that field is null.
 */
package com.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.DensityUtil;

import x.boyue.cam.R;

public class xToastCancelDialog {
    public Dialog dialog;

    public Dialog createDialog(Context context, int title, int msg, View.OnClickListener oKonClickListener) {
        dialog = new Dialog(context, R.style.toast_dialog);
        View v = LayoutInflater.from(context).inflate(
                R.layout.context_cancel_dialog, null);
        TextView msgTv = (TextView) v.findViewById(R.id.tip_msg);
        msgTv.setText(msg);
        TextView titleTv = (TextView) v.findViewById(R.id.tip_title);
        // A title of 0 hides the title view; the three-argument overload passes 0.
        if (title == 0) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        Button okBtn = (Button) v.findViewById(R.id.okBtn);
        // Two specific title resources also change the OK label; any other title keeps the
        // layout's own label.
        if (title == R.string.device_noconnectwifi_fail) {
            okBtn.setText(R.string.device_config_wifi);
        }
        if (title == R.string.setting_device_alias) {
            okBtn.setText(R.string.go);
        }
        // OK does not dismiss the dialog by itself; the listener has to if the dialog should
        // close.
        okBtn.setOnClickListener(oKonClickListener);
        Button cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is fixed at 300 dp converted to pixels and the height wraps its content,
        // replacing the FILL_PARENT params given to setContentView.
        lp.width = DensityUtil.dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        return dialog;
    }

    public Dialog createDialog(Context context, int msg, View.OnClickListener oKonClickListener) {
        return createDialog(context, 0, msg, oKonClickListener);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
