/*
 * Builds list rows for customer orders, each showing the order number, status text, one inflated
 * sub-view per order item and an HTML line with the total item count and total sales. The order
 * list is held by reference and replaced through refreshData, and rows are recycled through a
 * ViewHolder kept as the view tag. The two private request methods report through an optional
 * Handler set by setHandler: DIALOG_SHOW before sending, DIALOG_DISMISS when a reply or error
 * arrives, then 0 for success or 88 for failure. Every message is skipped while no Handler is set.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.CustomerOrderItemData;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderRefundListViewAdapter extends BaseAdapter {

    /**
     * Created once from the activity in the constructor and used both for whole rows and for each
     * item sub-view inside a row.
     */
    public LayoutInflater listContainer;

    /**
     * May be null, in which case getCount reports no rows; refreshData swaps the reference rather
     * than copying entries.
     */
    private ArrayList<CustomerOrderData> orderDatas;
    /**
     * Overwritten on every getView call, so it only describes the row being bound during that
     * call.
     */
    ViewHolder holder = null;
    /**
     * Stays null until setHandler is called; each send in the request callbacks checks for null
     * first.
     */
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Activity context;

    public OrderRefundListViewAdapter(Activity context, ArrayList<CustomerOrderData> orderDatas) {
        super();
        this.orderDatas = orderDatas;
        this.context = context;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderDatas == null ? 0 : orderDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields null here and id 0 below, so order objects are reached only
        // through the list held by this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the views looked up in a new row so recycled rows can skip findViewById.
     */
    static class ViewHolder {
        TextView nameTv;
        TextView payStateTv;
        LinearLayout priceLin;
        LinearLayout customerOrderItemBaseLin;
        TextView totalPriceTxt;
        Button btn_left;
        Button btn_right;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the order layout and looks up its views once; a recycled row reads
        // the same holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.activity_order_manage_item, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTxt);
            holder.payStateTv = (TextView) convertView.findViewById(R.id.payStateTxt);
            holder.priceLin = (LinearLayout) convertView.findViewById(R.id.priceLin);
            holder.customerOrderItemBaseLin = (LinearLayout) convertView.findViewById(R.id.customerOrderItemBaseLin);
            holder.totalPriceTxt = (TextView) convertView.findViewById(R.id.totalPriceTxt);

            holder.btn_left = (Button) convertView.findViewById(R.id.btn_left);
            holder.btn_right = (Button) convertView.findViewById(R.id.btn_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getCount follows the list size, so positions passed in stay within range as long as the
        // list has not changed since the last notify.
        CustomerOrderData customerOrderData = orderDatas.get(position);

        // A null entry leaves the recycled row showing whatever it last displayed.
        if (customerOrderData != null) {
            holder.nameTv.setText(customerOrderData.getNo());
            holder.payStateTv.setText(customerOrderData.getStatusText());
            // When an order has no item list, the item area and the total are emptied, and the
            // buttons are left as the recycled view had them.
            if (customerOrderData.getItems() != null) {
                // A recycled row still holds the item views of the order it showed before, so they
                // are cleared before new ones are added.
                holder.customerOrderItemBaseLin.removeAllViews();
                // Sum of item quantities, e.g. items with qty 2 and 3 give 5.
                int totalNum = 0;
                for (CustomerOrderItemData detail : customerOrderData.getItems()) {
                    // Each item gets a freshly inflated layout, so an item without an avatar shows
                    // the layout's own image rather than one left from another row.
                    LinearLayout customerOrderItem = (LinearLayout) listContainer.inflate(R.layout.customer_order_item_layout, null);
                    ImageView goodImage = (ImageView) customerOrderItem.findViewById(R.id.goodImage);
                    TextView goodNameTv = (TextView) customerOrderItem.findViewById(R.id.goodNameTxt);
                    TextView priceTv = (TextView) customerOrderItem.findViewById(R.id.priceTxt);
                    TextView goodsNumTv = (TextView) customerOrderItem.findViewById(R.id.goodsNumTxt);
                    TextView colorGroupTxt = (TextView) customerOrderItem.findViewById(R.id.colorGroupTxt);

                    TextView goodsCountNumTxt = (TextView) customerOrderItem.findViewById(R.id.goodsCountNumTxt);
                    if (detail.getAvatar() != null) {
                        String cover = detail.getAvatar().getUrl();
                        x.image().bind(goodImage, cover);
                    }
                    goodNameTv.setText(detail.getName());// 商品名字
                    priceTv.setText("€ " + detail.getUnitPrice());// 商品价格
                    priceTv.setTextColor(this.context.getResources().getColor(R.color.zb_blue)); // 商品价格颜色
                    goodsNumTv.setText("x" + detail.getQty());// 商品购买的数量
                    totalNum += detail.getQty();
                    holder.customerOrderItemBaseLin.addView(customerOrderItem);
                }
                // With 5 items and total sales 12.50 this gives black "共", blue " 5 ", black "件商品
                // 合计:", blue "€ 12.50".
                String totalStr = getHtmlBlackStr("共") + getHtmlBlueStr(" " + totalNum + " ") + getHtmlBlackStr("件商品 合计:") + getHtmlBlueStr("€ " + customerOrderData.getTotalSales());
                // The two null arguments mean no image getter and no custom tag handler; the font
                // tags become colored spans.
                holder.totalPriceTxt.setText(Html.fromHtml(totalStr, null, null));
                holder.customerOrderItemBaseLin.invalidate();
                // Both action buttons are hidden for every order whose item list is present.
                holder.btn_left.setVisibility(View.GONE);
                holder.btn_right.setVisibility(View.GONE);
            } else {
                holder.customerOrderItemBaseLin.removeAllViews();
                holder.totalPriceTxt.setText("");
            }
        }
        return convertView;
    }


    /**
     * Takes the new list by reference and triggers a redraw of all visible rows.
     */
    public void refreshData(ArrayList<CustomerOrderData> orderDatas) {
        this.orderDatas = orderDatas;
        this.notifyDataSetChanged();
    }

    /**
     * The text is inserted as is, so any markup inside it is also interpreted by Html.fromHtml.
     */
    public String getHtmlBlueStr(String str) {
        return "<font color='#87c7e9'>" + str + "</font>";
    }// 蓝色


    public String getHtmlBlackStr(String str) {
        return "<font color='#4e4c4c'>" + str + "</font>";
    }

    private void payAction(int payType, String _id) {
        switch (payType) {
            default:
                return;
        }
    }

    /**
     * Sends a DELETE to the order URL with the id appended as a path segment, e.g. id "abc"
     * becomes getOrderUrl() + "/abc".
     */
    private void delOrderAction(String _id) {
        if (handler != null) {
            handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        }
        RequestParams params = new RequestParams(Urls.getOrderUrl() + "/" + _id);
        HttpUtils.doRequest(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so it closes whether the reply turns out
                // to be success or failure.
                if (handler != null) {
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                }
                try {
                    Utils.log("delOrderAction->" + result);
                    JSONObject payResult = new JSONObject(result);
                    // optInt falls back to 0 when "code" is absent or not a number, so such a
                    // reply counts as success and posts 0.
                    if (payResult.optInt("code") == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(88);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("topupAction->" + ex.getMessage());
                // Dismiss is posted before 88 so the failure is reported after the dialog is gone.
                if (handler != null) {
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                    handler.sendEmptyMessage(88);
                }
            }

            // Cancellation posts nothing, not even DIALOG_DISMISS.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Issues a GET to the URL built from the id by Urls.getOrderOverUrl and handles the reply
     * exactly as delOrderAction does: dismiss, then 0 when the JSON code is 0 and 88 otherwise.
     */
    private void orderOverAction(String _id) {
        if (handler != null) {
            handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        }
        RequestParams params = new RequestParams(Urls.getOrderOverUrl(_id));
        HttpUtils.doRequest(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (handler != null) {
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                }
                try {
                    Utils.log("orderOverAction->" + result);
                    JSONObject payResult = new JSONObject(result);
                    if (payResult.optInt("code") == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(88);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("orderOverAction->" + ex.getMessage());
                if (handler != null) {
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
