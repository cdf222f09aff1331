/*
 * Searches products by name as the user types. Each text change or search-button tap calls
 * loadNetData, which posts the field's text to the products-by-category endpoint; on a code 0
 * reply it replaces datas with the parsed List<MaterialData>. The handler applies every screen
 * change, and its case 0 gives the current datas to SearchShopAdapter. Empty text clears the list
 * locally without any request.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.SearchShopAdapter;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchShopActivity extends BaseActivity {
    private EditText search_et;
    private ListView listView;
    private SearchShopAdapter adapter;
    /**
     * Context used by the handler for the Toast and ProgressDialog.
     */
    public Activity context = this;
    public ProgressDialog progressDialog = null;
    // 0: refresh list, 88: network error toast, 1123: show loading dialog, 1124: dismiss loading dialog
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the thread that built the activity, the main
            // thread, so network callbacks only post message codes to it.
            switch (msg.what) {
                case 0:
                    // datas is handed over each time because a successful search assigns a new
                    // list object rather than filling the one the adapter got in onCreate.
                    adapter.notifyDataChanged(datas);
                    break;
                case 88:
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case KYConfig.DIALOG_SHOW:
                    progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str), false, true);
                    break;
                case KYConfig.DIALOG_DISMISS:
                    try {
                        // progressDialog is assigned only in the show case; dismissing before any
                        // show throws on null, which is caught and printed.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Begins as the empty list shared with the adapter; empty text clears it in place, while each
     * parsed reply replaces it entirely.
     */
    private ArrayList<MaterialData> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_live_layout);
        search_et=(EditText)findViewById(R.id.search_et);
        // The layout is shared with the live search screen, so only the hint text is changed; it
        // has a tab between its two words.
        search_et.setHint("搜索\t商品");
        listView = (ListView) findViewById(R.id.search_list);
        datas = new ArrayList<MaterialData>();
        adapter = new SearchShopAdapter(this, datas);
        listView.setAdapter(adapter);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request the text watcher sends, for the field's current text.
                loadNetData();
            }
        });
        // onTextChanged fires per edit, so typing "abc" sends three requests, for "a", "ab" and
        // "abc". The list shows the response for the text the field holds.
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                loadNetData();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadNetData() {
        // Final so the callback can check it against the field's text once the reply arrives.
        final String name = search_et.getText().toString();
        // For empty text the list is cleared in place and refreshed; no request is made and no
        // dialog message is sent.
        if (name.equals("")) {
            datas.clear();
            handler.sendEmptyMessage(0);
        } else {
            RequestParams params = new RequestParams(Urls.getProductsByCategoryUrl());
            // The search text goes as the form body parameter name.
            params.addBodyParameter("name", name);
            HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The dismiss is sent before parsing, so it happens on every successful
                    // response. An answer for text that has changed since is dropped.
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                    if (!name.equals(search_et.getText().toString())) return;
                    try {
                        Utils.log("result->" + result );
                        JSONObject obj = new JSONObject(result);
                        // optInt returns 0 when code is missing, so such a reply is treated as
                        // success and reaches getString("data"), which throws if data is missing.
                        if (obj.optInt("code") == 0) {
                            // Gson creates a new list; the field is pointed at it and the refresh
                            // message passes it on.
                            datas = JsonTools.gson.fromJson(obj.getString("data"),
                                    new TypeToken<List<MaterialData>>() {
                                    }.getType());
                            handler.sendEmptyMessage(0);
                        }else{
                            // A non-zero code is reported with the network-error toast.
                            handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                            handler.sendEmptyMessage(88);
                        }
                    } catch (Exception e) {
                        // Invalid JSON, or a data value Gson cannot map to MaterialData, also ends
                        // in the network-error toast.
                        e.printStackTrace();
                        handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                        handler.sendEmptyMessage(88);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failure: the message is logged, the dialog dismissed and the toast
                    // shown.
                    Utils.log("error->" + ex.getMessage());
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                    handler.sendEmptyMessage(88);
                }

                // Nothing to do on cancellation or completion; onSuccess and onError already send
                // the dismiss.
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
