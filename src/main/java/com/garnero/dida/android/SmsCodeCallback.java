/*
 * Relays the result of the SMS-code GET back to ForgotPwdOneActivity's handler. Success posts 51
 * to start the countdown. An error posts 1, which dismisses the dialog and shows a network error.
 */
package com.garnero.dida.android;

import com.garnero.dida.utils.Utils;

import org.xutils.common.Callback;

class SmsCodeCallback implements Callback.CommonCallback<String> {
    final ForgotPwdOneActivity activity;
    SmsCodeCallback(ForgotPwdOneActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(String result) {
        Utils.log("code result->" + result);
        activity.handler.sendEmptyMessage(51);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onFinished() {
    }
}
