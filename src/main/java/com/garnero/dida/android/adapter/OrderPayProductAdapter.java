/*
 * Lists an order's materials for payment. Each row shows the name, the quantity as "x n", the
 * supply price after a euro sign, and a picture loaded through xUtils. The list is held by
 * reference and replaced through notifyDataChanged, which rebinds every row.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.model.MaterialData;

import java.util.ArrayList;

import org.xutils.x;

public class OrderPayProductAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private ArrayList<MaterialData> details;

	public OrderPayProductAdapter(Context context, ArrayList<MaterialData> details) {
		this.context = context;
		this.details = details;
		listContainer = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// A row is inflated once and its views are cached in a ListItemView tag for reuse.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.orderpay_product_item_layout, null);
			listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			listItemView.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			listItemView.des_img = (ImageView)convertView.findViewById(R.id.des_img);
			convertView.setTag(listItemView);
		}else {
			listItemView =(ListItemView) convertView.getTag();
		}
		final MaterialData detail = details.get(position);
		listItemView.title_tv.setText(detail.getName());
		listItemView.count_tv.setText("x " + detail.getQty());
		// The supply price is shown as returned, with no rounding or formatting.
		listItemView.price_tv.setText("€ " + detail.getPriceSupply());
		// Any failure here, including a missing avatar, shows the default product picture.
		try {
			x.image().bind(listItemView.des_img, detail.getAvatar().getUrl());
		}catch (Exception e) {
			listItemView.des_img.setImageResource(R.mipmap.default_product);
		}
		// A no-op listener is set on every row, replacing any earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	public final class ListItemView{
		public TextView title_tv,count_tv,price_tv;
		public ImageView des_img;
	}
	
	public void notifyDataChanged(ArrayList<MaterialData> details) {
		// Null is allowed here, since getCount then reports 0 rows.
		this.details = details;
		notifyDataSetChanged();
	}
}
