package com.garrorix.smstar.Activity;

import app.util.ToastUtils;

/**
 * The server's answer to deleting the ids that MessageDeleteActivity sent: the deleted notices
 * leave the screen's list.
 */
public class MessageDeleteCallback {

    private final MessageDeleteActivity activity;
    private final String ids;

    public MessageDeleteCallback(MessageDeleteActivity activity, String ids) {
        this.activity = activity;
        this.ids = ids;
    }

    /** Called on the main thread. */
    public void onResult(boolean success, String message) {
        if (success) {
            activity.removeBeans(ids);
            activity.loadBeans();
            ToastUtils.showShortToast(activity, "删除成功");
        } else {
            ToastUtils.showShortToast(activity, message);
        }
    }
}
