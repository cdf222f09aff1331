/*
 * Shows one order that is waiting for receipt confirmation. A list header holds the order number,
 * status, one row per item, the totals and the carrier details, and the shipment tracking entries
 * fetched from the server follow it. onCreate reads the order from the launching intent, builds
 * the header, fills it from that order and then starts the tracking request. Network callbacks
 * never touch views directly; they post numeric codes to the handler, which shows or dismisses the
 * progress dialog, pushes the parsed tracking list into the adapter, reports failures or closes
 * the screen. The confirm button sends a separate request and closes the activity once the server
 * accepts it.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.OrderWaitDetailAdapter;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.CustomerOrderItemData;
import com.garnero.dida.model.ExpressData;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 待签收
 * 
 */
public class OrderWaitingDetailActivity extends BaseActivity implements
    XListView.IXListViewListener {
  /**
   * Kept so anonymous listeners and the handler can pass the activity wherever a Context is
   * needed.
   */
  public Activity context=this;
  /**
   * Stays null until the first SHOWPRODIALOG message, and each show message replaces it with a new
   * dialog.
   */
  public ProgressDialog progressDialog = null;
  public int limit=20;
  public int offset=0;
  /**
   * Message codes for showing and dismissing the progress dialog. The other codes are 0 (tracking
   * list ready), 1 (close screen), 88 (network or parse failure) and 91 (server refused the
   * request, so only the pull indicator stops).
   */
  public static final int SHOWPRODIALOG=11111;
  
  public static final int REMOVEPRODIALOG=11110;
  private OrderWaitDetailAdapter adapter;
  private View headerView;
  /**
   * Each successful tracking response replaces this list rather than filling it in place, and the
   * adapter sees the new list only when message 0 passes it on.
   */
  private ArrayList<ExpressData> expressDatas=new ArrayList<ExpressData>();
  private XListView listView;
  LinearLayout customerOrderItemBaseLin;
  Button btn_right;
  TextView nameTv;
  TextView payStateTv;
  LinearLayout priceLin;
  TextView totalPriceTxt;
  TextView express_name_tv;
  TextView express_no_tv;
  
  /**
   * Order passed in the intent under the "data" key; every header field and the confirm action
   * come from it.
   */
  private CustomerOrderData orderData;
  /**
   * Created on the main thread, so all messages are handled there; this is the only place where
   * the request callbacks change the UI.
   */
  Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0:// 取得物流信息
        onLoad();
        adapter.notifyDataChanged(expressDatas);
        // Redraws the header from orderData, which the tracking request does not change, so this
        // repeats what onCreate already drew.
        resetLayoutData();
        break;
      case 1:
    	  finish();
          break;
      case SHOWPRODIALOG:
    	  // The dialog is cancelable, so the back key can close it before the request finishes.
    	  progressDialog = ProgressDialog.show(context, null, x.app().getString(R.string.loading_str), false,
                  true);
    	  break;
      case 88:// 网络异常
        onLoad();
        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
        break;
      case 91:
        onLoad();
        break;
      case REMOVEPRODIALOG:
        // Wrapped because a dismiss can arrive when no dialog was ever shown and progressDialog is
        // still null.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        break;
      }
      super.handleMessage(msg);
    }
  };

  @SuppressWarnings({ "unchecked", "deprecation" })
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_wait_detail_layout);
    // Any failure while reading the extra leaves orderData null, and the header then stays empty
    // because resetLayoutData returns early.
    try {
      orderData=(CustomerOrderData) getIntent().getSerializableExtra("data");
    } catch (Exception e) {
    }

    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
    	  finish();
      }
    });
    listView = (XListView) this.findViewById(R.id.refund_list);
    // Only pull-to-refresh is offered, because the tracking list arrives in one response.
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);
    
    adapter=new OrderWaitDetailAdapter(context, expressDatas);
    listView.setAdapter(adapter); 

    // Inflated with no parent and added as the list header, so it scrolls together with the
    // tracking rows.
    headerView = LayoutInflater.from(this).inflate(R.layout.order_wait_header_layout, null);
    listView.addHeaderView(headerView);
    nameTv=(TextView) headerView.findViewById(R.id.nameTxt);
    payStateTv=(TextView) headerView.findViewById(R.id.payStateTxt);
    express_name_tv=(TextView) headerView.findViewById(R.id.express_name_tv);
    express_no_tv=(TextView) headerView.findViewById(R.id.express_no_tv);
    customerOrderItemBaseLin=(LinearLayout) headerView.findViewById(R.id.customerOrderItemBaseLin);
    // These three views are looked up in the activity layout, not in the header, so they stay
    // fixed outside the list.
    priceLin=(LinearLayout) findViewById(R.id.priceLin);
    totalPriceTxt=(TextView) findViewById(R.id.totalPriceTxt);
    btn_right=(Button) findViewById(R.id.btn_right);
    // Fills the header from the intent data right away, before the tracking request returns.
    resetLayoutData();
    loadNetData();
  }
  
  /**
   * Rebuilds the header from orderData and does nothing when orderData is null. The item rows,
   * total, confirm button and carrier fields are touched only when the order has an item list.
   */
  private void resetLayoutData() {
      if(orderData==null)
          return;
      nameTv.setText(orderData.getNo());
      payStateTv.setText(orderData.getStatusText());
      // Final copy captured by the click listener below, so the button confirms the order that was
      // shown when the listener was bound.
      final CustomerOrderData data=orderData;
      if(data.getItems()!=null){
          // Clearing first keeps rows from doubling when this runs again after the tracking
          // response.
          customerOrderItemBaseLin.removeAllViews();
          // Summed over all items for the total line; for two items with quantities 2 and 3 it
          // ends at 5.
          int allQty=0;
          for (CustomerOrderItemData item : data.getItems()) {
              LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.customer_order_item_layout, null);
              ImageView goodImage=(ImageView) layout.findViewById(R.id.goodImage);
              TextView goodNameTv=(TextView) layout.findViewById(R.id.goodNameTxt);
              TextView priceTv=(TextView) layout.findViewById(R.id.priceTxt);
              TextView goodsNumTv=(TextView) layout.findViewById(R.id.goodsNumTxt);
              TextView colorGroupTv=(TextView) layout.findViewById(R.id.colorGroupTxt);
              TextView goodsCountNumTv=(TextView) layout.findViewById(R.id.goodsCountNumTxt);
              
              // Items without an avatar keep whatever image the inflated row layout shows by
              // default.
              if(item.getAvatar()!=null){
                  String uri=item.getAvatar().getUrl();
                  ImageLoader.getInstance().displayImage(uri,
                          goodImage, new SimpleImageLoadingListener() {

                              @Override
                              public void onLoadingStarted(String imageUri, View view) {
                              }

                              @Override
                              public void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
                              }

                              @Override
                              public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                              }
                          });
              }
              goodNameTv.setText(item.getName());
              priceTv.setText("€ " + item.getUnitPrice());
              priceTv.setTextColor(context.getResources().getColor(R.color.zb_blue));
              goodsNumTv.setText("x" + item.getQty());
              allQty+=item.getQty();
              customerOrderItemBaseLin.addView(layout);
          }
          // Built as HTML so the count and the amount can be colored apart from the fixed labels;
          // with 5 items and a total of 42.5 the colored parts are " 5 " and "€ 42.5".
          String finalPriceHtml = getHtmlBlackStr("共") + getHtmlBlueStr(" " + allQty + " ") + getHtmlBlackStr( "件商品 合计:") + getHtmlBlueStr( "€ " + data.getTotalSales());
          totalPriceTxt.setText(Html.fromHtml(finalPriceHtml, null, null));
          customerOrderItemBaseLin.invalidate();
          
          // The button is shown and relabeled only here, so an order with no item list leaves it
          // as the layout defines it.
          btn_right.setVisibility(View.VISIBLE);
          btn_right.setText("确认收货");
          btn_right.setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View v) {
                  orderOverAction(data.getId());
              }
          });
          
          // Any exception here, such as a missing express object, leaves both carrier fields
          // unchanged.
          try {
              express_name_tv.setText(data.getExpress().getName());
              express_no_tv.setText(data.getExpress().getNo());
          } catch (Exception e) {
          }
      }
  }
  
  /**
   * Requests the tracking entries for orderData's id, so orderData must be set. On code 0 the
   * "data" array is parsed, reversed and handed on as message 0. On any other code the server's
   * "msg" is shown and only the pull indicator stops. A parse failure or request error ends in
   * message 88. The dialog is dismissed on every path.
   */
  private void loadNetData(){
      handler.sendEmptyMessage(SHOWPRODIALOG);
      RequestParams params = new RequestParams(Urls.getOrderExpresslUrl(orderData.getId()));
      HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
          
          @Override
          public void onSuccess(String result) {
              handler.sendEmptyMessage(REMOVEPRODIALOG);
              try {
                  Utils.log("result->" + result);
                  JSONObject obj = new JSONObject(result);
                  if (obj.optInt("code") == 0) {
                      // getString throws if "data" is missing, which sends control to the failure
                      // branch.
                      expressDatas=JsonTools.gson.fromJson(obj.getString("data"), new TypeToken<List<ExpressData>>() {
                      }.getType());
                      try {
                          // Reverses the server's order for display; the guard covers a null list
                          // when "data" is JSON null.
                          Collections.reverse(expressDatas);
                      } catch (Exception e) {
                      }
                      handler.sendEmptyMessage(0);
                  } else {
                      ShoppingCartHelper.showToast(obj.getString("msg"));
                      handler.sendEmptyMessage(91);
                  }

              } catch (Exception e) {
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
          public void onCancelled(Callback.CancelledException cex) {}

          @Override
          public void onFinished() {}
      });
  }
  
  /**
   * Ends any running pull or load indicator and stamps the refresh time with the current time,
   * passed in seconds.
   */
  private void onLoad() {
    listView.stopRefresh();
    listView.stopLoadMore();
    listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",new Date().getTime() / 1000));
  }

  /**
   * Pull-to-refresh fetches the whole tracking list again.
   */
  @Override
  public void onRefresh() {
    offset=0;
    loadNetData();
  }

  /**
   * Loading more is switched off, so this only clears the indicator if it is ever triggered.
   */
  @Override
  public void onLoadMore() {
    onLoad();
  }

  /**
   * Wraps content in a font tag for Html.fromHtml; the content is inserted as is, without
   * escaping.
   */
  public String getHtmlBlueStr(String content) {
      return "<font color=\'#87c7e9\'>" + content + "</font>";
  }

  public String getHtmlBlackStr(String content) {
      return "<font color=\'#4e4c4c\'>" + content + "</font>";
  }
  
  /**
   * Confirms receipt of the order with the given id through a GET request. Code 0 closes the
   * screen through message 1. Any other code shows the server's "msg" and leaves the screen open.
   * A parse failure or request error shows the network toast. The dialog is dismissed before the
   * result is read.
   */
  private void orderOverAction(String _id) {
      if (handler != null) {
          handler.sendEmptyMessage(SHOWPRODIALOG);
      }
      RequestParams params=new RequestParams(Urls.getOrderOverUrl(_id));
      HttpUtils.doRequest(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

          @Override
          public void onCancelled(Callback.CancelledException cex) {
          }

          @Override
          public void onError(Throwable ex, boolean isOnCallback) {
              Utils.log("orderOverAction->" + ex.getMessage());
              
              if (handler != null) {
                  handler.sendEmptyMessage(REMOVEPRODIALOG);
                  handler.sendEmptyMessage(88);
              }
          }

          @Override
          public void onFinished() {
          }

          @Override
          public void onSuccess(String result) {
              if (handler != null) {
                  handler.sendEmptyMessage(REMOVEPRODIALOG);
              }
              try {
                  Utils.log("orderOverAction->" + result);
                  JSONObject obj = new JSONObject(result);
                  if (obj.optInt("code") == 0) {
                      if (handler != null) {
                          handler.sendEmptyMessage(1);
                      }
                  } else {
                      ShoppingCartHelper.showToast(obj.getString("msg"));
                  }
              } catch (Exception e) {
                  e.printStackTrace();
                  if (handler != null) {
                      handler.sendEmptyMessage(88);
                  }
              }
          }
      });
  }
  
}
