/*
 * Runs a phone-number login screen: the user enters a number and password, picks a country prefix
 * through CountryActivity, and the credentials are posted to the login URL. The network callback
 * never touches views; it sends a numbered message to handler, which dismisses the progress dialog
 * and then either opens MainActivity or shows a toast. On success the "country phone" user string
 * is saved in shared preferences, and onCreate reads it back on the next visit to pre-fill both
 * the prefix and the number fields.
 */
package com.garnero.dida.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseFragmentActivity {

    private LoginActivity context = this;

    private ProgressDialog dialog = null;
    private EditText usrEt = null;
    private EditText pwdEt = null;
    private TextView forget_tv;
    private TextView cn_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("tag", "on create");
        setContentView(R.layout.login_layout);

        // The dialog is built once here and reused by each login attempt; every handler branch
        // dismisses it.
        dialog = new ProgressDialog(context);
        dialog.setMessage(x.app().getString(R.string.loading_str));

        usrEt = (EditText) findViewById(R.id.usr_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        forget_tv = (TextView) findViewById(R.id.forget_tv);
        cn_tv = (TextView) this.findViewById(R.id.cn_tv);
        // Both fields come from the same saved "usrStr" value, which LoginAction writes as prefix,
        // space, number.
        cn_tv.setText(getCnStrByLocal());

        usrEt.setText(getPhoneByLocal());

        this.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginAction();
            }
        });
        this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // forget pwd
        forget_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgotPwdOneActivity.class));
            }
        });

        cn_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CountryActivity.class);
                // Request code 12 is the value onActivityResult matches to read the chosen
                // country.
                startActivityForResult(intent, 12);

            }
        });

        // A long press on the login button resets the prefix to +86. Returning false lets the
        // press also go on to any normal click handling.
        findViewById(R.id.login_btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cn_tv.setText("+86");
                return false;
            }
        });

    }

    /**
     * Derives the displayed prefix from the saved user string. For example, "44 7700" gives "+44".
     * An empty or missing value gives "+39".
     */
    private String getCnStrByLocal() {
        String user_name = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "usrStr");
        if (user_name == null) {
            user_name = "";
        }
        String result = "";
        try {
            // Any exception from the split is swallowed, so result stays "" and falls through to
            // the default below.
            result = user_name.split(" ")[0];
        } catch (Exception e) {
        }
        // For example, "".split(" ") yields one empty token, so result is "" and the default "39"
        // is used.
        if (result == null || result.equals("")) {
            result = "39";
        }
        return "+" + result;
    }

    /**
     * Returns the part after the first space. For example, "44 7700" gives "7700". When there is
     * no space, index 1 throws and the empty string is returned.
     */
    private String getPhoneByLocal() {
        String user_name = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "usrStr");
        if (user_name == null) {
            user_name = "";
        }
        String result = "";
        try {
            result = user_name.split(" ")[1];
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * This handler is created on the thread that constructs the activity, so the UI work in each
     * case runs on that thread's looper. 0 is success, 1 is a network or parse failure, and 2 is a
     * server rejection carrying its own text.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dialog.dismiss();
                    // The login screen is finished, the KY_LOGIN_SUCCESS broadcast is sent, and
                    // then MainActivity is opened.
                    finish();
                    Intent intent = new Intent(KYConfig.KY_LOGIN_SUCCESS);
                    sendBroadcast(intent);

                    startActivity(new Intent(context, MainActivity.class));
                    break;
                case 1:
                    dialog.dismiss();
                    Toast.makeText(context, x.app().getString(R.string.net_error1), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dialog.dismiss();
                    // Shows the server's own "msg" text, which the callback passes in the message
                    // Bundle.
                    Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void LoginAction() {

        String usrStr = usrEt.getText().toString();
        final String pwd = pwdEt.getText().toString();
        // Only the MD5 digest of the password is sent, never the typed text.
        final String pwdStr = MD5Util.getMD5String(pwd);

        dialog.show();

        // The "+" is stripped so that the saved value parses back cleanly. For example, "+86"
        // becomes "86".
        String cnStr = cn_tv.getText().toString().replace("+", "");
        String url = Urls.getLoginUrl();
        RequestParams params = new RequestParams(url);
        // For example, prefix "86" and number "123" give "86 123". This is the same format
        // getCnStrByLocal and getPhoneByLocal split on.
        final String userName = cnStr + " " + usrStr;
        params.addParameter("userName", userName);
        params.addParameter("password", pwdStr);
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Utils.log("登录 result->" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 when "code" is absent, so a body without it is treated as
                    // success. getString("data") then throws if "data" is missing, and that ends
                    // in message 1.
                    if (object.optInt("code") == 0) {

                        LoginUserData user = JsonTools.gson.fromJson(object.getString("data"), LoginUserData.class);
                        // The parsed user replaces the shared LoginUserData instance before the
                        // token, user string and user data are persisted.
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
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing "msg", or a failed Gson parse all end up here as a
                    // generic network error.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12:

                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    Utils.log("countryName->" + countryName + "<>countryNumber->" + countryNumber);
                    // The country number is shown exactly as returned. LoginAction strips any "+"
                    // later.
                    cn_tv.setText(countryNumber);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
