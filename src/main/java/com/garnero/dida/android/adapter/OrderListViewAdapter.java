/*
 * Renders customer orders as list rows, each with the order number, its creation time, its items,
 * the amount to pay and a status step image. The status also decides the row's click action and
 * whether the left button is shown. The more button flips a per-order showAll flag on the shared
 * data list and rebinds, so a row shows either all items or only the first one. Cancelling an
 * order asks for confirmation first, then sends a DELETE request. Progress and outcome go to the
 * optional outer handler: DIALOG_SHOW before the request, DIALOG_DISMISS when it ends, then 0 on
 * success or 88 on failure. A PayPopWin is built once in the constructor and reports back through
 * payHandler.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.CommentActivity;
import com.garnero.dida.android.OrderRefundActivity;
import com.garnero.dida.android.OrderWaitingDetailActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.application.ShoppingCartHelper;
import com.garnero.dida.model.CustomerOrderData;
import com.garnero.dida.model.CustomerOrderItemData;
import com.garnero.dida.ui.DyAlertDialog;
import com.garnero.dida.ui.popwin.PayPopWin;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderListViewAdapter extends BaseAdapter {
    //视图容器
    public LayoutInflater listContainer;
    // 上下文对象
    public Activity context;
    /**
     * Held by reference, so refreshData replaces the whole list and moreAction changes its
     * elements in place. It may be null, in which case getCount reports 0 rows.
     */
    private ArrayList<CustomerOrderData> orderDatas;
    /**
     * Fixed at construction; when true, the state strip is hidden in every row.
     */
    private boolean isHideState;
    /**
     * Optional outer handler, so every send is guarded by a null check. Without it, cancel
     * requests still run but report nothing and show no dialog or toast.
     */
    private Handler handler;
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Field initializers run before this body, so payHandler already exists when it is passed to
     * PayPopWin. The new View only serves as PayPopWin's view argument.
     */
    public OrderListViewAdapter(Activity context, ArrayList<CustomerOrderData> data, boolean isHideState) {
        this.isHideState = isHideState;
        orderDatas = data;
        this.context = context;
        listContainer = LayoutInflater.from(context);

        popWin = new PayPopWin(new View(context), context, payHandler);
    }

    @Override
    public int getCount() {
        if (orderDatas != null)
            return orderDatas.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only once; its child views are cached in a ViewHolder stored as the
        // tag, and recycled rows reuse them.
        if (convertView == null) {
            // holder is an instance field, not a local, so every getView call reassigns it and it
            // always refers to the row bound last.
            holder = new ViewHolder();
            convertView = listContainer.inflate(
                    R.layout.activity_order_manage_item, null);
            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.nameTxt);
            holder.timeTxt = (TextView) convertView
                    .findViewById(R.id.timeTxt);
            holder.payStateTv = (TextView) convertView
                    .findViewById(R.id.payStateTxt);
            holder.more_btn = (TextView) convertView
                    .findViewById(R.id.more_btn);
            holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
            holder.priceLin = (LinearLayout) convertView
                    .findViewById(R.id.priceLin);
            holder.state_ll = (LinearLayout) convertView.findViewById(R.id.state_ll);
            holder.customerOrderItemBaseLin = (LinearLayout) convertView.findViewById(R.id.customerOrderItemBaseLin);
            holder.totalPriceTxt = (TextView) convertView.findViewById(R.id.totalPriceTxt);
            holder.btn_left = (Button) convertView.findViewById(R.id.btn_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind so a recycled row never keeps an older setting.
        if (isHideState) {
            holder.state_ll.setVisibility(View.GONE);
        } else {
            holder.state_ll.setVisibility(View.VISIBLE);
        }

        // When the element is null, nothing below runs and a recycled row keeps the content it
        // already shows.
        final CustomerOrderData data = orderDatas.get(position);
        if (data != null) {
            holder.nameTv.setText(data.getNo());

            try {
                // createdAt is divided by 1000 before formatting, e.g. 1500000000123 becomes
                // 1500000000. Any exception from the formatter leaves timeTxt as it was.
                String timeStr = Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", data.getCreatedAt()/1000L);
                holder.timeTxt.setText(timeStr);
            } catch (Exception e) {

            }

            if (data.getItems() != null) {
                // The button shows for any count other than exactly one, zero items included.
                if (data.getItems().size() != 1) {
                    holder.more_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.more_btn.setVisibility(View.GONE);
                }

                if (data.isShowAll()) {
                    holder.more_btn.setText(x.app().getString(R.string.order_more_up));
                    // setCompoundDrawables draws with the drawable's own bounds, so setBounds must
                    // size it to its minimum width and height first or it would not be drawn at
                    // the right size.
                    Drawable drawable = context.getResources().getDrawable(
                            R.mipmap.ico_open);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.more_btn.setCompoundDrawables(null, null,
                            drawable, null);
                } else {
                    holder.more_btn.setText(x.app().getString(R.string.order_more_down));
                    Drawable drawable = context.getResources().getDrawable(
                            R.mipmap.ico_close2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.more_btn.setCompoundDrawables(null, null,
                            drawable, null);
                }

                // position is captured at bind time, and moreAction reads the order from
                // orderDatas only when the button is clicked.
                holder.more_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        moreAction(position);
                    }
                });

                // The item rows are rebuilt on every bind, so old children, including those of a
                // recycled row, must be removed first.
                holder.customerOrderItemBaseLin.removeAllViews();
                // Sums only the quantities of the rendered items, so a collapsed order counts just
                // its first item.
                int allQty = 0;
                for (int i = 0; i < data.getItems().size(); i++) {
                    final CustomerOrderItemData item = data.getItems().get(i);
                    // When collapsed, the loop stops at index 1, so only the item at index 0 is
                    // rendered; an order with 3 items shows 1.
                    if (!data.isShowAll() && i == 1)
                        break;

                    // Inflated without a parent and then appended to customerOrderItemBaseLin.
                    LinearLayout itemView = (LinearLayout)listContainer.inflate(R.layout.customer_order_item_layout, null);
                    ImageView goodImage = (ImageView)itemView.findViewById(R.id.goodImage);
                    TextView goodNameTv = (TextView)itemView.findViewById(R.id.goodNameTxt);
                    TextView priceTv = (TextView)itemView.findViewById(R.id.priceTxt);
                    TextView goodsNumTv = (TextView)itemView.findViewById(R.id.goodsNumTxt);
                    TextView colorGroupTv = (TextView)itemView.findViewById(R.id.colorGroupTxt);
                    TextView goodsCountNumTv = (TextView)itemView.findViewById(R.id.goodsCountNumTxt);
                    // A missing avatar falls back to the default02 image instead of calling
                    // ShoppingCartHelper.bind.
                    if (item.getAvatar() != null) {
                        String uri = item.getAvatar().getUrl();
                        ShoppingCartHelper.bind(goodImage, uri);
                    } else {
                        goodImage.setImageResource(R.mipmap.default02);
                    }
                    // Concatenated with no separator between unitPack and pkg; only the title is
                    // set off by a space.
                    goodNameTv.setText(item.getUnitPack() + item.getPkg() + " " + item.getTitle());
                    // The unit price is rounded half up to two decimals, e.g. 2.5 shows as "€
                    // 2.50".
                    BigDecimal tagPrice = new BigDecimal(item.getUnitPrice());
                    priceTv.setText("€ " + tagPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    priceTv.setTextColor(context.getResources().getColor(R.color.zb_blue));
                    goodsNumTv.setText("x " + item.getQty());

                    allQty += item.getQty();
                    holder.customerOrderItemBaseLin.addView(itemView);
                }

                // The total is appended as returned by getTotal, with no rounding, unlike the unit
                // prices above. The label and the amount are wrapped in two different font colors.
                String finalPriceHtml = getHtmlBlackStr(x.app().getString(R.string.shop_need_pay)) + getHtmlBlueStr("€ " + data.getTotal());
                holder.totalPriceTxt.setText(Html.fromHtml(finalPriceHtml, null, null));

                holder.customerOrderItemBaseLin.invalidate();

                // getStatus() must be non-null, since it is the receiver of equals. The known
                // codes map to step images 01 to 05. Any other code uses step 05 and shows the raw
                // code in payStateTv, which is empty for the known ones.
                holder.payStateTv.setText("");
                // This is the only status that shows btn_left, and here it starts the cancel
                // confirmation.
                if (data.getStatus().equals("waitingConfirm")) {
                    holder.state_img.setImageResource(R.mipmap.state_step01);
                    holder.btn_left.setVisibility(View.VISIBLE);
                    holder.btn_left.setText(x.app().getString(R.string.order_cancel));
                    holder.btn_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener set through setOKListener only closes the dialog; the
                            // one set through setListener closes it and then cancels the order by
                            // its id.
                            final DyAlertDialog alertDialog = new DyAlertDialog(context, x.app().getString(R.string.dialog_cancel_btn), x.app()
                                    .getString(R.string.ok_btn_str));
                            alertDialog.setOKListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.dissmiss();
                                }
                            });
                            alertDialog.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dissmiss();
                                    delOrderAction(data.getId());
                                }
                            });

                            alertDialog.setCancelable(true);
                            alertDialog.setMsg(x.app().getString(R.string.dialog_title_str), x.app().getString(R.string.dialog_order_del_content_str) + " ？");

                        }
                    });

                    // A no-op listener replaces any row click a recycled view carried over from
                    // another status.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else if (data.getStatus().equals("waitingTally")) {
                    holder.state_img.setImageResource(R.mipmap.state_step02);
                    holder.btn_left.setVisibility(View.GONE);
                    // A no-op listener again, so the row does nothing when clicked.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else if (data.getStatus().equals("tallying") || data.getStatus().equals("waitingDelivery")) {
                    // Both statuses share step 03, and tapping the row opens the waiting-detail
                    // screen with the whole order in the "data" extra.
                    holder.state_img.setImageResource(R.mipmap.state_step03);
                    holder.btn_left.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, OrderWaitingDetailActivity.class).putExtra("data", data));
                        }
                    });
                } else if (data.getStatus().equals("waitingReceive")) {
                    holder.state_img.setImageResource(R.mipmap.state_step04);
                    holder.btn_left.setVisibility(View.GONE);
                    // The refund text and listener are attached while the button stays GONE.
                    holder.btn_left.setText("申请退货");
                    holder.btn_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,OrderRefundActivity.class).putExtra("data", data));

                        }
                    });

                    try {
                        data.getCustomerInteraction().isCommentated();
                    } catch (Exception e) {

                    }

                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checked when the row is clicked, not when it is bound. The comment
                            // screen opens only if no interaction exists or the order is not yet
                            // commented; otherwise the click does nothing.
                            if (data.getCustomerInteraction() == null || !data.getCustomerInteraction().isCommentated())
                                context.startActivity(new Intent(context, CommentActivity.class).putExtra("data", data));
                        }
                    });
                } else if (data.getStatus().equals("received")) {
                    // Same handling as waitingReceive except that it uses image step 05.
                    holder.state_img.setImageResource(R.mipmap.state_step05);
                    holder.btn_left.setVisibility(View.GONE);
                    holder.btn_left.setText("申请退货");
                    holder.btn_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context,OrderRefundActivity.class).putExtra("data", data));

                        }
                    });

                    try {
                        data.getCustomerInteraction().isCommentated();
                    } catch (Exception e) {

                    }

                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (data.getCustomerInteraction() == null || !data.getCustomerInteraction().isCommentated())
                                context.startActivity(new Intent(context, CommentActivity.class).putExtra("data", data));
                        }
                    });
                } else {
                     holder.btn_left.setVisibility(View.GONE);
                     holder.state_img.setImageResource(R.mipmap.state_step05);
                     holder.payStateTv.setText("" + data.getStatus());
                     // Unknown statuses get no click action.
                     convertView.setOnClickListener(null);
                }

            }


        }

        return convertView;
    }

    // 查看更多
    private void moreAction(int position) {

        // Flips the order's showAll flag and rebinds the list, so getView renders either every
        // item or only the first one, with the matching arrow icon.
        CustomerOrderData data = orderDatas
                .get(position);

        data.setIsShowAll(!data.isShowAll());
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<CustomerOrderData> datas) {
        // The list is swapped by reference; null is allowed, since getCount then returns 0.
        this.orderDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView nameTv, timeTxt, payStateTv, more_btn;
        LinearLayout priceLin, customerOrderItemBaseLin;
        LinearLayout state_ll;
        ImageView state_img;
        Button btn_left;
        TextView totalPriceTxt; //本次付款金额
    }

    public String getHtmlBlueStr(String s) {
        // Wraps s in a font tag with a fixed color for Html.fromHtml in getView; s is inserted
        // unchanged.
        return "<font color='#c92939'>" + s + "</font>";
    }

    public String getHtmlBlackStr(String s) {
        return "<font color='#4e4c4c'>" + s + "</font>";
    }



    ViewHolder holder = null;
    /**
     * Created once per adapter in the constructor and wired to payHandler.
     */
    private PayPopWin popWin = null;



    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. Code 88
     * shows the network error text, 89 shows msg.obj as text, and 1401 or 1402 pass channel 0 or 1
     * with payId.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1401 and 1402 read the payId field at the moment the message arrives, not when
            // it was sent.
            switch (msg.what) {
                case 88:
                    Toast.makeText(
                            context,
                            x.app().getString(R.string.net_error1),
                            Toast.LENGTH_SHORT
                    ).show();
                    break;

                case 89:
                    Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                case 1401:
                    payAction(0, payId);
                    break;
                case 1402:
                    payAction(1, payId);
                    break;
                default:
                    break;
            }
        }
    };
    private String payId = "";
    private void payAction(int channel, String _id) {
        Utils.log("payid->" + _id);
        switch (channel) {
            default:
                break;
        }

    }

    /**
     * Sends a DELETE to the cancel URL with the id appended after a slash. On a parsed reply, the
     * outer handler first receives DIALOG_DISMISS, then 0 when the code is 0; otherwise the
     * server's "msg" is shown as a toast.
     */
    private void delOrderAction(String _id) {
        if (handler != null)
            handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        RequestParams params = new RequestParams(Urls.getOrderCancelUrl() + "/" + _id);
        HttpUtils.doRequest(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (handler != null)
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                try {
                    Utils.log("delOrderAction->" + result);

                    JSONObject obj = new JSONObject(result);
                    // optInt returns 0 when "code" is missing or not a number, so such a reply
                    // counts as success.
                    if (obj.optInt("code") == 0) {
                        if (handler != null)
                            handler.sendEmptyMessage(0);
                    } else {
                        if (handler != null)
                            ShoppingCartHelper.showToast(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null)
                        handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("topupAction->" + ex.getMessage());
                // On a transport error, the dialog is dismissed and 88 follows, in that order.
                if (handler != null) {
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                    handler.sendEmptyMessage(88);
                }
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
     * Same reporting sequence as delOrderAction but with a GET to the order-over URL. A non-zero
     * code here sends 88 instead of showing the server's message.
     */
    private void orderOverAction(String _id) {
        if (handler != null)
            handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        RequestParams params = new RequestParams(Urls.getOrderOverUrl(_id));
        HttpUtils.doRequest(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (handler != null)
                    handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                try {
                    Utils.log("orderOverAction->" + result);

                    final JSONObject resultObj = new JSONObject(result);
                    if (resultObj.optInt("code") == 0) {
                        if (handler != null)
                            handler.sendEmptyMessage(0);
                    } else {
                        if (handler != null)
                            handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null)
                        handler.sendEmptyMessage(88);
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
