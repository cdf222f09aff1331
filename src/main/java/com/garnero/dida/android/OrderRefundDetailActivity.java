/*
 * Shows one refund request, chosen by the intent extra "id", and lets the user either cancel it or
 * submit a courier company name and a tracking number. Network callbacks never touch views
 * directly. Each one posts a message code to the single Handler, which shows or dismisses the
 * progress dialog, shows toasts, renders the detail or closes the screen. onCreate starts two
 * requests at once: one for the refund detail and one for the courier list, which fills kuaidiMap
 * with name-to-id pairs. commitAction depends on that map to turn the typed company name into an
 * id, and after a successful submission it reloads the detail so the screen follows the new
 * status.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.model.KuaidiModel;
import com.garnero.dida.model.RefundDetial;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 退货详情
 */
public class OrderRefundDetailActivity extends BaseActivity {

    public Button ok_btn;
    public LinearLayout wuliu_ll;
    public Button commit_btn;

    public EditText usr_et;
    public EditText pwd_et;
    public TextView time_tv;
    public TextView tv1;
    public TextView tv2;
    public TextView tv3;
    public TextView tv4;

    public Activity context = this;

    private RefundDetial refundDetial;

    public ProgressDialog progressDialog=null;
    /**
     * Message codes for showing and dismissing the progress dialog, kept apart from the other
     * codes the handler uses (0, 88, 89, 99).
     */
    public static final int SHOWPRODIALOG = 11111;
    public static final int REMOVEPRODIALOG = 11110;
    /**
     * Refund id that every request URL is built from; it is replaced in onCreate before any
     * request starts.
     */
    private String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_detail_layout);

        // Read before loadNetData and the click handlers run, because the detail, cancel and
        // courier URLs all embed it.
        cid = getIntent().getStringExtra("id");


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderRefundDetailActivity.this.finish();
            }
        });

        time_tv = (TextView)findViewById(R.id.time_tv);
        tv1 = (TextView)findViewById(R.id.tv1);
        tv2 = (TextView)findViewById(R.id.tv2);
        tv3 = (TextView)findViewById(R.id.tv3);
        tv4 = (TextView)findViewById(R.id.tv4);

        ok_btn = (Button)findViewById(R.id.ok_btn);
        wuliu_ll = (LinearLayout)findViewById(R.id.wuliu_ll);
        commit_btn = (Button)findViewById(R.id.commit_btn);

        usr_et = (EditText)findViewById(R.id.usr_et);
        pwd_et = (EditText)findViewById(R.id.pwd_et);

        // The two requests run concurrently and may finish in either order; submitting a tracking
        // number only works once the courier list has arrived.
        loadNetData();//获取网络数据
        loadKuaidiData();//获取快递公司名字

        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAction();
            }
        });

        commit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commitAction();
            }
        });

    }

    /**
     * Created while the activity is constructed, so messages posted from network callbacks are
     * handled on that thread. Codes: 0 renders refundDetial, 88 shows a generic network error, 89
     * shows the server text carried in obj, and 99 closes the screen after a successful cancel.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    resetData();
                    break;
                case 88:
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 89:
                    Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    finish();
                    Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                    break;
                case REMOVEPRODIALOG:
                    // The dismiss is guarded because this code can arrive when no dialog was ever
                    // shown, for example from loadKuaidiData's onError, which leaves
                    // progressDialog null.
                    try{
                        progressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case SHOWPRODIALOG:
                    // Each show creates a new dialog and overwrites the field. The last argument
                    // makes it cancelable with the back key.
                    progressDialog = ProgressDialog.show(context,null,x.app().getString(R.string.loading_str),false,true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 请求网络数据
     */
    private void loadNetData() {
        // Shows the dialog, fetches the detail with a GET, and on code 0 parses the "data" object
        // into refundDetial and posts 0 so resetData runs on the handler's thread. Any other code,
        // a parse failure or a transport error ends in the network-error toast.
        handler.sendEmptyMessage(SHOWPRODIALOG);
        RequestParams params = new RequestParams(Urls.getOrderRefundDetailUrl(cid));
        HttpUtils.doGet(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                try {
                    Utils.log("result->"+result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 0) {
                        refundDetial =  JsonTools.gson.fromJson(obj.getString("data"),
                                RefundDetial.class);

                        handler.sendEmptyMessage(0);
                    }else {
                        handler.sendEmptyMessage(REMOVEPRODIALOG);
                        handler.sendEmptyMessage(88);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(REMOVEPRODIALOG);
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Chooses which controls are visible from the numeric status. Status 1 shows only the cancel
     * button. Status 2 shows only the shipping panel, so the user can enter a courier. Statuses 3
     * and 5 hide both. Statuses 6 and 99 hide only the button and leave the panel as it was. Any
     * other status changes no visibility, and the texts are filled in every case.
     */
    private void resetData() {
        if (refundDetial!=null) {
            switch (refundDetial.getStatus()){
                case 1:
                    ok_btn.setVisibility(View.VISIBLE);
                    wuliu_ll.setVisibility(View.GONE);
                    break;
                case 2:
                    ok_btn.setVisibility(View.GONE);
                    wuliu_ll.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ok_btn.setVisibility(View.GONE);
                    wuliu_ll.setVisibility(View.GONE);
                    break;
                case 5:
                    ok_btn.setVisibility(View.GONE);
                    wuliu_ll.setVisibility(View.GONE);
                    break;
                case 6:
                    ok_btn.setVisibility(View.GONE);
                    break;
                case 99://取消订单
                    ok_btn.setVisibility(View.GONE);
                    break;
            }
            // An exception while filling the text views is caught and ignored, so views set before
            // it keep their values.
            try {

                // createdAt is divided by 1000 before formatting; for example 1500000000000
                // becomes 1500000000.
                String timeStr = Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", refundDetial.getCreatedAt()/1000);
                time_tv.setText(timeStr);
                tv1.setText("订单编号："+refundDetial.getNo());
                tv2.setText("退货原因："+refundDetial.getCustomerNote());
                tv3.setText("订单状态："+refundDetial.getStatusText());
                // A null note gets the placeholder text, because plain concatenation would
                // otherwise display the word "null".
                if (refundDetial.getCheckInNote() == null) {
                    tv4.setText("商家反馈：暂无");
                }else {
                    tv4.setText("商家反馈："+refundDetial.getCheckInNote());
                }

            }catch (Exception e){
            }

        }


    }

    /**
     * Filled only by loadKuaidiData. When two companies share a name, the later one in the
     * response replaces the earlier id.
     */
    private HashMap<String,String> kuaidiMap = new HashMap<>();//  key ：快递公司名称 value：快递公司id

    private void loadKuaidiData() {
        RequestParams params = new RequestParams(Urls.getExpresseslUrl());
        // Asks for the first 300 entries as a single page; companies beyond that never reach the
        // map.
        params.addBodyParameter("offset","0");
        params.addBodyParameter("limit","300");
        HttpUtils.doPost(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Utils.log("获取快递公司数据->"+result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 0) {

                        // Cleared before refilling, so a reload replaces the list instead of
                        // adding to it.
                        kuaidiMap.clear();
                        // Gson builds an ArrayList for a List type token, which is what lets the
                        // result be assigned to an ArrayList.
                        ArrayList<KuaidiModel> tempArray =  JsonTools.gson.fromJson(obj.getString("data"),
                                new TypeToken<List<KuaidiModel>>(){}.getType());
                        for (int i=0;i<tempArray.size();i++){
                            KuaidiModel kuaidiModel = tempArray.get(i);
                            kuaidiMap.put(kuaidiModel.getName(),kuaidiModel.getId());//名称，id

                        }

                    }else {
                        // On failure only the toast appears and the map stays empty, which makes
                        // commitAction request the list again.
                        handler.sendEmptyMessage(88);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts a cancel for cid. Code 0 sends 99, which closes the activity. Any other code forwards
     * the server's "msg" text as message 89.
     */
    private void cancelAction() {
        handler.sendEmptyMessage(SHOWPRODIALOG);
        RequestParams params = new RequestParams(Urls.getOrderRefundCancelUrl(cid));
        HttpUtils.doPost(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                try {
                    Utils.log("result->"+result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 0) {

                        handler.sendEmptyMessage(99);
                    }else {
                        // The server text goes in obj, and the handler turns it into a string with
                        // String.valueOf before showing it.
                        Message msg = new Message();
                        msg.obj = obj.getString("msg");
                        msg.what = 89;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Both fields must be non-empty. The first field is looked up as an exact, case-sensitive key
     * in kuaidiMap, so surrounding spaces or a partial name find nothing. The second field's text
     * is sent unchanged as expressNo.
     */
    private void commitAction() {

        String usr = usr_et.getText().toString();
        String pwd = pwd_et.getText().toString();
        if (!usr.equals("")&&!pwd.equals("")) {
            String _id = kuaidiMap.get(usr);//快递公司id
            if (_id == null) {
                Toast.makeText(context, "未查到快递公司，请重新输入", Toast.LENGTH_SHORT).show();
                // An empty map means the list has not arrived or failed to load, so it is
                // requested again and a later tap can succeed.
                if (kuaidiMap == null || kuaidiMap.keySet().size() == 0) {
                    loadKuaidiData();
                }
            }else {
                // The company id and the tracking number are sent as the form fields "express" and
                // "expressNo" to the URL built from cid.
                handler.sendEmptyMessage(SHOWPRODIALOG);
                RequestParams params = new RequestParams(Urls.getOrderRefundKuaidiUrl(cid));
                params.addBodyParameter("express",_id);
                params.addBodyParameter("expressNo",pwd);

                HttpUtils.doPost(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handler.sendEmptyMessage(REMOVEPRODIALOG);
                        try {
                            Utils.log("result->"+result);
                            JSONObject obj = new JSONObject(result);
                            if (obj.optInt("code") == 0) {

                                // On success the detail is reloaded, so resetData applies the
                                // visibility for the new status.
                                loadNetData();
                            }else {
                                Message msg = new Message();
                                msg.obj = obj.getString("msg");
                                msg.what = 89;
                                handler.sendMessage(msg);

                                // The list is requested again here as well, but only when it is
                                // empty, so a rejected submission can be retried after the list
                                // arrives.
                                if (kuaidiMap == null||kuaidiMap.keySet().size()==0) {
                                    loadKuaidiData();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(88);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        handler.sendEmptyMessage(REMOVEPRODIALOG);
                        handler.sendEmptyMessage(88);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }else {
            // Reached when either field is empty; no request is sent.
            Toast.makeText(context, "请填写完整信息", Toast.LENGTH_SHORT).show();
        }
    }
}
