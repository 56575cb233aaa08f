/*
 * A static dialog helper for the live screens, used without an instance.
 */
package com.ui.tencentui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class TCUtils {

    /**
     * 帐号在其他地方登录: tells the user, and closes the screen once read.
     */
    public static void showKickOutDialog(final Activity activity) {
        // The dialog cannot be cancelled, so back or a tap outside won't close it. The confirm
        // button is the only way out, and it finishes the activity.
        new AlertDialog.Builder(activity).setTitle("下线通知").setMessage("您的帐号已在其他地方登录")
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}
