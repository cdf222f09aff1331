/*
 * Registers a new account: it requests an SMS verification code, counts down before the code can
 * be requested again, validates the form, posts the registration, and then logs in with the same
 * credentials. Network callbacks, the SMSSDK event handler and a Timer thread all report back only
 * through numbered messages to one handler. That handler dismisses the dialog, shows toasts, runs
 * the countdown and chains registration to login. The timer and second fields hold the countdown
 * state, and they are changed only inside handleMessage. Message 50 is what links a successful
 * registration to loginAction, whose success (0) opens MainActivity.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.country.CountryActivity;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.MD5Util;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginRegisterActivity extends BaseFragmentActivity {

    private LoginRegisterActivity context = this;
    private ProgressDialog dialog = null;
    private Button codeBtn = null;
    private Button registerBtn = null;

    private EditText codeEt = null;
    private EditText usrEt = null;
    private EditText pwdEt = null;
    private EditText pwdEt2 = null;

    private CheckBox cb;

    private TextView cn_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_fragment);

        codeBtn = (Button) findViewById(R.id.code_btn);
        registerBtn = (Button) findViewById(R.id.login_btn);

        codeEt = (EditText) findViewById(R.id.code_et);
        usrEt = (EditText) findViewById(R.id.usr_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        pwdEt2 = (EditText) findViewById(R.id.pwd_et2);
        cb = (CheckBox) findViewById(R.id.cb);
        // The agreement checkbox starts checked. registerAction refuses to continue while it is
        // unchecked.
        cb.setChecked(true);
        dialog = new ProgressDialog(context);
        dialog.setMessage(x.app().getString(R.string.loading_str));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button is disabled before any checks run. Each early return in
                // registerAction and each failure case in the handler re-enables it, which blocks
                // repeat taps while a request is pending.
                registerBtn.setEnabled(false);
                registerAction();
            }
        });
        // A long press resets the prefix to +86. Returning false lets the press also go on to
        // normal click handling.
        registerBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cn_tv.setText("+86");
                return false;
            }
        });

        codeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                codeAction();
            }
        });

        // This is assigned after the listeners above are set up. They read cn_tv only when
        // clicked, and by then onCreate has finished.
        cn_tv = (TextView) findViewById(R.id.cn_tv);

        cn_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CountryActivity.class);
                startActivityForResult(intent, 12);

            }
        });

    }

    /**
     * Requests a code in two ways at once: through SMSSDK, and with a GET to the server's code
     * URL. Either one reporting success sends message 51, which starts the countdown.
     */
    private void codeAction() {
        String usrStr = usrEt.getText().toString();
        if (usrStr.equals("")) {
            Toast.makeText(context, x.app().getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();

            // The SDK is initialised and eh is registered on every tap, before the code request,
            // so the result of this request reaches eh.
            SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
            SMSSDK.registerEventHandler(eh); // 注册短信回调
            // The zone is the prefix without "+". For example, "+86" gives "86".
            SMSSDK.getVerificationCode(getCnStr(), usrStr);
            HttpUtils.doGet(new RequestParams(Urls.getCodelUrl(usrStr)), new SendCodeCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops RemindTask from posting message 51 to the handler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            // Unregistration errors are ignored so that teardown always completes.
            SMSSDK.unregisterEventHandler(eh);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the checks in a fixed order: agreement, phone, code, then passwords. Only the first
     * failure is reported.
     */
    private void registerAction() {
        if (!cb.isChecked()) {
            Toast.makeText(context, x.app().getString(R.string.login_agreement), Toast.LENGTH_SHORT).show();
            registerBtn.setEnabled(true);
            return;
        }
        final String usrStr = usrEt.getText().toString();

        if (usrStr.equals("")) {
            Toast.makeText(context, x.app().getString(R.string.login_input_phone), Toast.LENGTH_SHORT).show();
            registerBtn.setEnabled(true);
            return;
        }

        final String code = codeEt.getText().toString();
        if (code == null || code.equals("")) {
            Toast.makeText(context, x.app().getString(R.string.login_smscode_error), Toast.LENGTH_SHORT).show();
            registerBtn.setEnabled(true);
            return;
        }

        // Both password fields must be non-empty and identical. Otherwise the login_input_pwd
        // toast is shown.
        if (pwdEt.getText().toString() == null || pwdEt.getText().toString().equals("")
                || pwdEt2.getText().toString() == null || pwdEt2.getText().toString().equals("")
                || !pwdEt2.getText().toString().equals(pwdEt.getText().toString())) {
            Toast.makeText(context, x.app().getString(R.string.login_input_pwd), Toast.LENGTH_SHORT).show();
            registerBtn.setEnabled(true);
            return;
        } else if (pwdEt.getText().toString().length() < 6) {
            Toast.makeText(context, x.app().getString(R.string.login_pwd_error2), Toast.LENGTH_SHORT).show();
            registerBtn.setEnabled(true);
            return;
        }

        if (code == null || code.equals("")) {
            handler.sendEmptyMessage(97);
            registerBtn.setEnabled(true);
            return;
        }

        // Like login, registration sends the MD5 digest of the password rather than the typed
        // text.
        final String pwdStr = MD5Util.getMD5String(pwdEt.getText().toString());

        dialog.show();
        String url = Urls.getRegisterUrl();
        RequestParams params = new RequestParams(url);
        // The server receives the zone, the SMS code as "text", the mobile number without prefix,
        // and the hashed password.
        params.addParameter("zone", getCnStr());
        params.addParameter("text", code);
        params.addParameter("mobile", usrStr);
        params.addParameter("password", pwdStr);

        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.log("code result->" + result);
                try {
                    System.out.println("注册" + result);
                    JSONObject object = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, so a body without it also counts as
                    // success and goes on to login.
                    if (object.optInt("code") == 0) {
                        handler.sendEmptyMessage(50);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", object.getString("msg"));
                        msg.setData(bundle);
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors use message 2, which has the same effect as 1: dismiss the
                // dialog, re-enable the button and show a toast.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Runs after a successful registration. It sends the same request as LoginActivity but uses
     * its own failure codes, 101 and 102, so these do not collide with the registration codes 1, 2
     * and 4. The dialog is shown again, so it stays up across both requests.
     */
    private void loginAction() {

        String usrStr = usrEt.getText().toString();
        final String pwd = pwdEt.getText().toString();
        final String pwdStr = MD5Util.getMD5String(pwd);

        dialog.show();

        String url = Urls.getLoginUrl();

        RequestParams params = new RequestParams(url);
        // Builds "zone number", for example "86 123". LoginActivity later splits this saved value
        // to pre-fill its fields.
        final String userName = getCnStr() + " " + usrStr;
        params.addParameter("userName", userName);
        params.addParameter("password", pwdStr);
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.log("登录 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {

                        LoginUserData user = JsonTools.gson.fromJson(object.getString("data"), LoginUserData.class);
                        LoginUserData.resetInstance(user);

                        SharedPreUtils.setSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "token",
                                user.getToken());
                        SharedPreUtils.setSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "usrStr",
                                userName);
                        SharedPreUtils.saveLoginUserData(context, user);

                        handler.sendEmptyMessage(0);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", object.getString("msg"));
                        msg.setData(bundle);
                        // A login rejection uses 102 so the handler can tell it apart from a
                        // registration rejection, which is 4.
                        msg.what = 102;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(101);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns the displayed prefix without "+", for example "86" from "+86".
     */
    private String getCnStr() {
        String cnStr = cn_tv.getText().toString().replace("+", "");
        return cnStr;
    }

    /**
     * Central dispatcher for every background result. Codes 0–4 come from the SMS request and
     * registration, 50 chains to login, 51 is one countdown tick, 97–99 are form toasts, and
     * 101–102 are login failures.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The broadcast goes out after finish and before MainActivity is started, as in
                // LoginActivity.
                case 0:
                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(KYConfig.KY_LOGIN_SUCCESS);
                    sendBroadcast(intent);

                    startActivity(new Intent(context, MainActivity.class));
                    break;
                case 1:
                    dialog.dismiss();

                    registerBtn.setEnabled(true);
                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dialog.dismiss();

                    registerBtn.setEnabled(true);
                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                // Only dismisses the dialog. No button state or toast changes.
                case 3:
                    dialog.dismiss();
                    break;
                case 4:
                    dialog.dismiss();

                    registerBtn.setEnabled(true);
                    Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                // The dialog is not dismissed here, because loginAction keeps it showing until the
                // login result arrives.
                case 50:
                    loginAction();
                    break;
                // The first 51 arrives from a code-request success and creates the timer. Each
                // later 51 comes from RemindTask once per second.
                case 51:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // For example, ticks show 60 down to 0, leaving second at -1. The next tick
                    // cancels the timer, re-enables the button and restores its label.
                    if (second < 0) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        codeBtn.setEnabled(true);
                        codeBtn.setText(x.app().getString(R.string.login_get_smscode));

                        // The reset to 60 lets the next code request start a full countdown again.
                        second = 60;
                    } else {
                        // A timer is created only if none exists, with a 1000 ms delay and a 1000
                        // ms period. A tick that arrives while one is running only updates the
                        // label.
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new RemindTask(), 1000L, 1000L);
                        }
                        codeBtn.setEnabled(false);
                        codeBtn.setText(
                                second + "" + x.app().getString(R.string.login_get_smscode_after));
                        // The decrement happens after the label is drawn, so the first tick shows
                        // 60.
                        second--;
                    }
                    break;
                case 97:// code edit empty
                    Toast.makeText(context, x.app().getString(R.string.login_smscode_error), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 98:// pwd error
                    Toast.makeText(context, x.app().getString(R.string.login_pwd_error), Toast.LENGTH_SHORT).show();
                    break;
                case 99:// agreement
                    Toast.makeText(context, x.app().getString(R.string.login_agreement), Toast.LENGTH_SHORT).show();
                    break;

                // Unlike the registration failures, codes 101 and 102 leave registerBtn as it is.
                case 101:// login failed
                    dialog.dismiss();

                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 102:// login rejected by server
                    dialog.dismiss();

                    Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This is null whenever no countdown is running. It is set in handleMessage and cleared on
     * countdown end or in onDestroy.
     */
    Timer timer;
    /**
     * The seconds left to display. It is only read and changed in handleMessage, on the handler's
     * thread.
     */
    int second = 60;

    /**
     * Does no UI work itself. It only posts message 51, so each countdown step runs on the
     * handler's thread.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(51);
        }
    }

    /**
     * Passed to SMSSDK in codeAction and removed in onDestroy. It turns SDK results into handler
     * messages.
     */
    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // A completed verification-code request starts the countdown. Completed events of
            // other types are ignored.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    handler.sendEmptyMessage(51);
                }
            } else {
                ((Throwable) data).printStackTrace();
                // On failure, data is cast to Throwable and printed before message 1 is sent.
                // Message 1 dismisses the dialog and re-enables registerBtn.
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * This matches request code 12 from the cn_tv click and shows the chosen country number as the
     * prefix.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    Utils.log("countryName->" + countryName + "<>countryNumber->" + countryNumber);
                    cn_tv.setText(countryNumber);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
