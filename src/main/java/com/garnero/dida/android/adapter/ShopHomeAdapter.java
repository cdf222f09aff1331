/*
 * Builds the shop home screen as exactly two list rows from one ShopHomeModel. Row 0 shows the
 * category grid, and row 1 shows the hot-product grid with a more link and a search button
 * handler. Both rows inflate the same layout and toggle which sections are visible by position.
 * Each getView call creates a fresh CategoryAdapter or ProductListAdapter for the nested grid, so
 * notifyDataChanged, which swaps the model and redraws, is enough to show new data. Taps start
 * CategoryListActivity, ProductDetailActivity or ProductListActivity.
 */
package com.garnero.dida.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnero.dida.android.CategoryListActivity;
import com.garnero.dida.android.ProductDetailActivity;
import com.garnero.dida.android.ProductListActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.model.CategoryModel;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.ShopHomeModel;
import com.garnero.dida.ui.KYGridView;
import com.garnero.dida.ui.RoundImageView;

import java.util.ArrayList;

import org.xutils.x;

public class ShopHomeAdapter extends BaseAdapter {
    ShopHomeModel detail;
    private LayoutInflater listContainer; // 视图容器
    private Context context;


    public ShopHomeAdapter(Context context, ShopHomeModel detail) {
        this.context = context;
        this.detail = detail;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }

    // 表格中个数
    public int getCount() {
        // The row count is fixed at two even when the model is null. Those rows still get their
        // titles and visibility, but no new grid adapter is set.
        return 2;
    }


    public Object getItem(int arg0) {
        return null;
    }


    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // The holder is made once per inflated row and kept in its tag. Because both rows share a
        // layout, a row recycled from the other position is reconfigured by the switch below.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.shophome_item_layout, null);

            // 获取控件对象
            listItemView.cate_gridview = (KYGridView) convertView.findViewById(R.id.cate_gridview);
            listItemView.hotp_gridview = (KYGridView) convertView.findViewById(R.id.hotp_gridview);
            listItemView.search_btn = (ImageView) convertView.findViewById(R.id.search_btn);
            listItemView.search_et = (EditText) convertView.findViewById(R.id.search_et);
            listItemView.search_view = (RelativeLayout) convertView.findViewById(R.id.search_view);
            listItemView.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            listItemView.to_more = (LinearLayout) convertView.findViewById(R.id.to_more);
            // 设置控件集到convertView

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Each case sets the visibility of every section, because a recycled row may carry the
        // other position's settings.
        switch (position) {
            case 0:
                listItemView.title_tv.setText("商城品类");
                listItemView.cate_gridview.setVisibility(View.VISIBLE);
                listItemView.hotp_gridview.setVisibility(View.GONE);
                listItemView.search_view.setVisibility(View.GONE);
                listItemView.to_more.setVisibility(View.GONE);
                if (detail != null) {
                    ArrayList<CategoryModel> cates = detail.getCategory();
                    // A new CategoryAdapter is attached on every redraw, so the grid reflects the
                    // current model's category list.
                    CategoryAdapter categoryAdapter = new CategoryAdapter(context, cates);
                    listItemView.cate_gridview.setAdapter(categoryAdapter);
                }
                break;
            case 1:
                listItemView.title_tv.setText(x.app().getString(R.string.product_hot_str));
                listItemView.cate_gridview.setVisibility(View.GONE);
                listItemView.search_view.setVisibility(View.GONE);
                listItemView.hotp_gridview.setVisibility(View.VISIBLE);
                listItemView.to_more.setVisibility(View.VISIBLE);
                // The more link opens the full category list.
                listItemView.to_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, CategoryListActivity.class));
                    }
                });
                if (detail != null) {
                    final ArrayList<MaterialData> hps = detail.getHot_product();
                    // View type 2 makes ProductListAdapter use its alternate cell layout for hot
                    // products.
                    ProductListAdapter hotAdapter = new ProductListAdapter(context, listItemView.hotp_gridview, hps, 2);
                    listItemView.hotp_gridview.setAdapter(hotAdapter);

                    listItemView.hotp_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This inner position is the tapped grid cell. It is looked up in the
                            // hot-product list because the grid adapter returns no item objects,
                            // and the product is sent as materialData with type 0.
                            MaterialData data = hps.get(position);
                            context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("materialData", data).putExtra("type", 0));
                        }
                    });
                }

                // Copied to a final local so the click listener can read the field at tap time.
                final EditText searchEt = listItemView.search_et;
                listItemView.search_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String searchContent = searchEt.getText().toString();
                        // Only non-empty text starts a search; the text is passed to
                        // ProductListActivity as the name extra.
                        if (searchContent != null && !searchContent.equals("")) {
                            Intent intent = new Intent(context, ProductListActivity.class);
                            intent.putExtra("name", searchContent);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }


    /**
     * Holder for one row's views; only the grids, title, more link and search views are assigned
     * in getView.
     */
    public final class ListItemView { // 自定义控件集合
        public RoundImageView avatar;
        public TextView name_tv;
        public ImageView des_img;
        public TextView fans_tv;
        public KYGridView cate_gridview;
        public KYGridView hotp_gridview;
        public TextView title_tv;
        public LinearLayout to_more;

        private EditText search_et;
        private ImageView search_btn;
        private RelativeLayout search_view;
    }

    /**
     * Replaces the model and redraws both rows, rebuilding their grid adapters from it.
     */
    public void notifyDataChanged(ShopHomeModel detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }
}
