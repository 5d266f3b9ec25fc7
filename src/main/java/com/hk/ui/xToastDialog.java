/*
 * Builds a one-button message dialog from string resources, and when given an EditText, hands
 * input focus to it as the button closes the dialog. The shorter overloads pass a title of 0,
 * which hides the title, and a null EditText.
 */
package com.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk.calnovan.DensityUtil;

import x.boyue.cam.R;

public class xToastDialog {

    public static Dialog createDialog(Context context, int title, int msg, EditText et) {

        // Declared final so the button's anonymous listener can dismiss it.
        final Dialog loadingDialog = new Dialog(context, R.style.toast_dialog);

        View v = LayoutInflater.from(context).inflate(
                R.layout.context_dialog, null);

        TextView msgTv = (TextView) v.findViewById(R.id.dialogMsg);

        msgTv.setText(msg);

        TextView titleTv = (TextView) v.findViewById(R.id.dialogTitle);

        // A title of 0 hides the title view, which is what the one-message overload passes.
        if (title == 0) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        Button btn = (Button) v.findViewById(R.id.dialogBtn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();

                // After dismissing, focus moves to the given field and the soft keyboard is
                // toggled; toggleSoftInput hides the keyboard instead if it is already showing.
                if (et != null) {
                    et.setFocusable(true);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }


            }
        });
        loadingDialog.setCancelable(true);
        // The back key cancels the dialog, but touches outside it do not.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        Window win = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is fixed at 280 dp converted to pixels and the height wraps its content,
        // replacing the FILL_PARENT params given to setContentView.
        lp.width = DensityUtil.dip2px(context, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);


        return loadingDialog;
    }

    public static Dialog createDialog(Context context, int title, int msg) {

        return createDialog(context, title, msg, null);
    }

    public static Dialog createDialog(Context context, int msg) {

        return createDialog(context, 0, msg, null);
    }
}
