package com.minetix.server.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

/**
 * A modal confirm dialog: blocks the calling (main) thread in a nested message loop until answered.
 */
public class ConfirmDialog {

    /** Returns true for "确定", false for "取消". */
    public static boolean showConfirmDialog(Context context, String title, String msg) {
        final int[] answer = {0}; // 0 open, 1 confirm, 2 cancel
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer[0] = which == DialogInterface.BUTTON_POSITIVE ? 1 : 2;
            }
        };
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
        try {
            // Looper.loop() cannot be left cleanly; take and dispatch messages ourselves
            MessageQueue queue = Looper.myQueue();
            Method next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);
            Method recycle = null;
            try {
                recycle = Message.class.getDeclaredMethod("recycleUnchecked");
                recycle.setAccessible(true);
            } catch (Exception e) {
                // not recycled then
            }
            while (answer[0] == 0) {
                Message m = (Message) next.invoke(queue);
                if (m == null) {
                    break; // the queue is quitting
                }
                if (m.getTarget() != null) {
                    m.getTarget().dispatchMessage(m);
                }
                if (recycle != null) {
                    recycle.invoke(m);
                }
            }
        } catch (ReflectiveOperationException e) {
            LogUtils.i("ConfirmDialog:", e);
        }
        return answer[0] == 1;
    }
}
