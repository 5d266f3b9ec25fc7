/*
 * Builds toasts two ways: from a string resource by reusing one shared static Toast, or from a
 * string by inflating a custom layout into a new short toast near the bottom.
 */
package com.hk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import x.boyue.cam.R;

public class xToast {

    private Context mcontext;
    private static Toast mtoast;

    public static Toast makeText(Context context, int msg) {
        // Later calls only change the text of the first toast made, so that first call's context
        // and LENGTH_LONG duration stay in effect.
        if (mtoast != null) {
            mtoast.setText(msg);
        } else {
            mtoast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        return mtoast;
    }

    public static Toast makeText(Context context, String Msg) {

        Toast ValueToast = new Toast(context);


        // Gravity offsets are in pixels, so this sits 80 pixels above the bottom edge.
        ValueToast.setGravity(Gravity.BOTTOM, 0, 80);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.context_toast, null);
        TextView MsgTextView = (TextView) view.findViewById(R.id.tvMsg);
        MsgTextView.setText(Msg);

        ValueToast.setView(view);
        ValueToast.setDuration(Toast.LENGTH_SHORT);


        // Nothing is shown here; the caller must call show().
        return ValueToast;
    }
}
