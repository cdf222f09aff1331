/*
 * Renders a list of AddressModel entries as rows that show company, tax and contact fields, and
 * gives each row edit and delete actions. getView binds every row from the details list and marks
 * the default address. It also wires the clicks. In choose mode a row tap broadcasts the address
 * and closes the hosting Activity. Edit opens AddressAddActivity with the address. Delete asks for
 * confirmation and then calls delAddress, which sends a DELETE request and removes the entry from
 * details only when the reply carries code 0.
 */
package com.garnero.dida.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnero.dida.android.AddressAddActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.model.AddressModel;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    /**
     * Held as an Activity rather than a plain Context because choosing an address calls finish()
     * on it.
     */
    private Activity context;
    private ArrayList<AddressModel> details;
    /**
     * When true, tapping a row picks that address; when false, row taps do nothing. Set once at
     * construction.
     */
    private  boolean isChoose;

    public final class ListItemView {
        public TextView user_name_tv;
        public TextView select_tv;
        public TextView del_tv;
        public TextView edit_tv;
    }

    public AddressAdapter(Activity context, ArrayList<AddressModel> details, boolean isChoose) {
        this.context = context;
        this.details = details;
        this.isChoose = isChoose;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; rows read their data straight from details by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        // A row is inflated only when no recycled view is offered. Its ListItemView holder is
        // stored as the view's tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listContainer.inflate(R.layout.address_item_layout, null);
            listItemView.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
            listItemView.select_tv = (TextView) convertView.findViewById(R.id.select_tv);
            listItemView.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
            listItemView.edit_tv = (TextView) convertView.findViewById(R.id.edit_tv);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final AddressModel detail = details.get(position);
        // Labels are read through xUtils' x.app(), the application context, so they follow the
        // app's resource configuration.
        String companyNameLabel = x.app().getString(R.string.address_add_c_name);
        String companyAddressLabel = x.app().getString(R.string.address_add_c_address);
        String taxLabel = x.app().getString(R.string.address_add_c_tax);
        String contactAddressLabel = x.app().getString(R.string.address_add_p_address);
        String contactPhoneLabel = x.app().getString(R.string.address_add_p_phone);
        String contactNameLabel = x.app().getString(R.string.address_add_p_name);
        // Builds six lines, each "label : value". The company address joins street, city and
        // province with spaces, while the contact address shows only the street.
        listItemView.user_name_tv.setText(
                companyNameLabel + " : " + detail.getCompany() + "\n" +
                        companyAddressLabel + " : " + detail.getCompanyAddress().getStreet() + " " + detail.getCompanyAddress().getCity() + " " + detail.getCompanyAddress().getProvince() + "\n" +
                        taxLabel + " : " + detail.getTFN() + "\n" +
                        contactAddressLabel + " : " + detail.getContactAddress().getStreet() + "\n" +
                        contactPhoneLabel + " : " + detail.getContactPhone() + "\n" +
                        contactNameLabel + " : " + detail.getContact());
        // The else branch is needed because a recycled row may still carry a VISIBLE marker from
        // its previous binding.
        if (detail.isDefault()) {
            listItemView.select_tv.setVisibility(View.VISIBLE);
        } else {
            listItemView.select_tv.setVisibility(View.GONE);
        }


        // Listeners are set on every bind, not only on inflation, so the captured detail always
        // matches the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChoose){
                    // The receiver must register this exact action string. The address travels
                    // under "data", so AddressModel must be Serializable or Parcelable. Only this
                    // app receives it.
                    Intent intent = new Intent(KYConfig.KY_CHOOESE_ADDRESS);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("data",detail);
                    context.sendBroadcast(intent);
                    // Finishing the Activity ends this screen right after the choice is broadcast.
                    context.finish();
                }
            }
        });


        listItemView.edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's address to AddressAddActivity under the "data" key, the same
                // key the choose broadcast uses.
                context.startActivity(new Intent(context, AddressAddActivity.class).putExtra("data",detail));
            }
        });

        listItemView.del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes; the negative button just closes the dialog.
                new AlertDialog.Builder(context).setMessage("是否删除该地址").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is read again by position when the user confirms, instead of
                        // using the captured detail.
                        final AddressModel addressModel = details.get(position);
                        delAddress(addressModel);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying into it, so later removals in delAddress act
     * on the caller's list.
     */
    public void notifyDataChanged(ArrayList<AddressModel> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    //删除地址
    private void delAddress(final AddressModel addressModel) {
        // The address id goes into the request URL built by Urls.getAddressUrl, and the HTTP verb
        // is DELETE.
        RequestParams params = new RequestParams(Urls.getAddressUrl(addressModel.getId()));
        HttpUtils.doRequest(HttpMethod.DELETE, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Utils.log("delAddress->"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "code" is absent, so a reply without a code also
                    // counts as success.
                    if (jsonObject.optInt("code") == 0) {
                        // Removal uses object equality on the shared list and is followed by a
                        // redraw. With any other code, or a parse error, the list stays as it is.
                        details.remove(addressModel);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the row stays in place, and the error is only logged.
                Utils.log("error->" + ex.getMessage());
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
