/*
 * Lists favorite products with their name, supply price and image. A row tap opens
 * ProductDetailActivity, and the delete icon deletes the favorite. delFavorite sends a DELETE
 * request and reports back only through the handler. It shows a progress dialog, dismisses it when
 * the reply or an error arrives, and then either removes the favorite from details and redraws
 * (message 0) or shows a network-error toast (message 88). Removal acts on the list reference
 * passed in, so the caller's list changes too.
 */
package com.garnero.dida.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnero.dida.android.ProductDetailActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.model.FavoriteModel;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FavoriteListAdapter extends BaseAdapter {
    /**
     * Assigned when the DIALOG_SHOW message is handled and read when DIALOG_DISMISS is handled.
     */
    public ProgressDialog progressDialog = null;
    private LayoutInflater listContainer;
    private Context context;
    private ArrayList<FavoriteModel> details;

    public final class ListItemView {
        public ImageView des_img;
        public ImageView del_img;
        public TextView title_tv;
        public TextView price_tv;
    }

    public FavoriteListAdapter(Context context, ArrayList<FavoriteModel> details) {
        this.context = context;
        this.details = details;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        // A new row is inflated only when no recycled view is offered. Its holder is kept as the
        // tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.favorite_item_layout, null);
            listItemView.des_img = (ImageView) convertView.findViewById(R.id.des_img);
            listItemView.del_img = (ImageView) convertView.findViewById(R.id.del_img);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final FavoriteModel detail = details.get(position);

        // A null material or avatar ends binding at that step. The delete listener is set first,
        // so it always deletes the favorite bound last.
        listItemView.del_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFavorite(detail);
            }
        });
        try {
            listItemView.title_tv.setText(detail.getMaterial().getName());
            // The price is "€ " followed by getPriceSupply() as string concatenation renders it.
            listItemView.price_tv.setText("€ " + detail.getMaterial().getPriceSupply());
            x.image().bind(listItemView.des_img, detail.getMaterial().getAvatar().getUrl());
        } catch (Exception e) {

        }
        // Rebound on each getView so a recycled row opens its current favorite's material, passed
        // under "materialData".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialData data = detail.getMaterial();
                context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("materialData", data));
            }
        });
        return convertView;
    }

    public void notifyDataChanged(ArrayList<FavoriteModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    /**
     * Created with the no-argument constructor, so it is tied to the Looper of the thread that
     * builds the adapter, and all dialog, redraw and toast work runs there. Case labels must be
     * distinct, so KYConfig.DIALOG_SHOW and DIALOG_DISMISS are neither 0 nor 88.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KYConfig.DIALOG_SHOW:
                    // The dialog has no title. The last argument makes it cancelable, so the user
                    // can close it before the reply arrives.
                    progressDialog=ProgressDialog.show(context, null, "删除中，请稍候...", false, true);
                    break;
                case KYConfig.DIALOG_DISMISS:
                    // The call is wrapped because DIALOG_DISMISS can be handled while
                    // progressDialog is still null; the exception is only printed.
                    try{
                        progressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                // Sent after a successful removal from details; the redraw drops the deleted row.
                case 0:
                    notifyDataSetChanged();
                    break;
                // Used for every failure path: a non-zero code, an unparsable reply, or a network
                // error.
                case 88:
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void delFavorite(final FavoriteModel detail) {
        // Posted before the request starts, so in the handler's queue DIALOG_SHOW always comes
        // before the DIALOG_DISMISS sent from the callbacks.
        handler.sendEmptyMessage(KYConfig.DIALOG_SHOW);
        // The favorite id is appended as a path segment to the favorites URL.
        RequestParams params = new RequestParams(Urls.getFavoriteUrl() + "/" + detail.getId());
        HttpUtils.doRequest(HttpMethod.DELETE, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dismiss is queued before the outcome message, so the dialog closes before
                // the redraw or the toast.
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                try {
                    Utils.log("result->"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when "code" is missing, so such a reply also counts as
                    // success.
                    if (jsonObject.optInt("code") == 0) {
                        // details is changed here in the callback, and the redraw follows through
                        // message 0 on the handler's thread.
                        details.remove(detail);
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(88);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(88);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("error1->" + ex.getMessage());
                // Queues the dismiss and then the toast, the same order as the success path.
                handler.sendEmptyMessage(KYConfig.DIALOG_DISMISS);
                handler.sendEmptyMessage(88);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
