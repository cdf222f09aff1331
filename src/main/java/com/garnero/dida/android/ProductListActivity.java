/*
 * Shows a product grid loaded page by page from the server, filtered by category ids, barcode and
 * a search keyword taken from the launch intent, and sorted by three tabs that each cycle through
 * their own order. Every request goes through getMaterial, which builds a JSON POST from orderBy,
 * offset, limit, the filters and the keyword. Its success callback replaces the list when offset
 * is 0 and appends to it otherwise. Search, tab clicks and pull-down set offset to 0 before
 * calling it, while pull-up sets offset to the count already loaded. materialDatas is the list
 * shared by the adapter and item clicks, and showNum, kept in preferences, picks one or two grid
 * columns.
 */
package com.garnero.dida.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.adapter.ProductListAdapter;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.ResponseInfo;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshBase;
import com.garnero.dida.ui.pulltorefresh.PullToRefreshGridView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.SharedObjectUtils;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Sort tab labels, tinted blue by setTabSelection when their tab is active and reset by
     * clearSelection.
     */
    private TextView newAddedOrderText, salesOrderText, comOrderText;
    private ImageView search_btn, right_btn, orderby_sales, orderby_people, orderby_price;
    private EditText search_et;

    private PullToRefreshGridView mPullRefreshGridView = null;
    private GridView productGridView;
    /**
     * Backing list for the adapter; getMaterial clears it for a first-page response and appends
     * later pages to it.
     */
    private ArrayList<MaterialData> materialDatas;
    private ProductListAdapter adapter;
    private int index = 0;
    private String curCid1 = null;
    private String curCid2 = null;
    private LoginUserData userData;

    /**
     * Set to the offset of the last successful response.
     */
    private int offsetCur = -1;
    private String barcode;
    /**
     * Grid column count, only ever 1 or 2, read from and written to the "showNum" preference.
     */
    private int showNum = 2;
    /**
     * Kept non-null so getMaterial can call equals on it; empty means no name or title filter is
     * sent.
     */
    private String searchContent = ""; //商品搜索关键字

    /**
     * Current sort, sent by getMaterial as the "orderby" JSON; DEFAULT sends no orderby parameter
     * at all.
     */
    private ORDER_BY orderBy = ORDER_BY.DEFAULT;

    private enum ORDER_BY{
        DEFAULT,  //默认排序
        SALE_ASC,  //销量升序
        SALE_DESC,  //销量降序
        PEOPLE_ASC,  //人气升序
        PEOPLE_DESC,  //人气降序
        PRICE_ASC,  //价格升序
        PRICE_DESC  //价格降序
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_manage);
        super.onCreate(savedInstanceState);

        try {
            curCid1 = this.getIntent().getStringExtra("cid1");
            curCid2 = this.getIntent().getStringExtra("cid2");
            searchContent = this.getIntent().getStringExtra("name");
            barcode = this.getIntent().getStringExtra("barcode");
            // getStringExtra returns null when the extra is absent, so the keyword falls back to
            // empty here to keep getMaterial from failing on null.
            if (searchContent == null){
                searchContent = "";
            }
        } catch (Exception e) {
        }

        // Restores the last chosen column layout, defaulting to two columns on first use.
        showNum = SharedPreUtils.getIntSharePre("showNum", 2);

        // initViews must run first because initDatas needs productGridView, which is only assigned
        // there.
        initViews();
        initDatas();
    }

    private void initDatas() {
        materialDatas = new ArrayList<>();
        // The adapter and this activity share materialDatas, so later clears and appends change
        // what the grid shows once refreshData is called.
        adapter = new ProductListAdapter(context, productGridView, materialDatas, showNum);
        productGridView.setNumColumns(showNum);
        productGridView.setAdapter(adapter);
        // Initial load with the default sort and whatever filters came from the intent.
        getMaterial(orderBy);

        try {
            // A failure to read the stored login data is only printed; userData then stays null.
            userData = SharedObjectUtils.getLoginUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_et = (EditText) findViewById(R.id.search_et);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = search_et.getText().toString();
                // Resetting offset to 0 makes the success callback replace the current list with
                // the new search results instead of appending.
                searchContent = temp;
                offset = 0;
                getMaterial(orderBy);
            }
        });
        // Shows the keyword passed in the intent so the user sees which search produced the list.
        search_et.setText(searchContent);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.lv_shop);
        // BOTH lets the user pull from the top to reload and from the bottom to load the next
        // page.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        productGridView = mPullRefreshGridView.getRefreshableView();

        findViewById(R.id.newAddedOrderLin).setOnClickListener(this);
        findViewById(R.id.salesOrderLin).setOnClickListener(this);
        findViewById(R.id.comOrderLin).setOnClickListener(this);
        newAddedOrderText = (TextView) findViewById(R.id.newAddedOrderText);
        salesOrderText = (TextView) findViewById(R.id.salesOrderText);
        comOrderText = (TextView) findViewById(R.id.comOrderText);
        orderby_sales = (ImageView) findViewById(R.id.orderby_sales);
        orderby_people = (ImageView) findViewById(R.id.orderby_people);
        orderby_price = (ImageView) findViewById(R.id.orderby_price);

        right_btn = (ImageView) findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between one and two columns, saves the choice, then updates the grid,
                // the adapter's item layout and the button icon together.
                if (showNum == 2) {
                    showNum = 1;
                } else {
                    showNum = 2;
                }
                SharedPreUtils.setIntSharePre("showNum", showNum);

                productGridView.setNumColumns(showNum);
                adapter.refreshNum(showNum);
                resetRightBtn();
            }
        });

        // Sets the initial icon to match the showNum restored in onCreate.
        resetRightBtn();


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            private long delayMillis;

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // 判断是否下拉刷新
                if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshGridView.getCurrentMode()) {
                    offset = 0;
                    // When offline no request is sent, so the refresh spinner is stopped here;
                    // otherwise the request callbacks stop it.
                    if (network.online()) {
                        getMaterial(orderBy);
                    } else {
                        handler.sendEmptyMessage(NETWORKERROR);
                        mPullRefreshGridView.onRefreshComplete();
                    }
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshGridView.getCurrentMode()) {
                    // Loading more uses the loaded item count as the next offset. For example,
                    // with 20 items loaded the next request asks for offset 20 with the same
                    // limit. An empty list sends no request and ends the pull at once.
                    if (!materialDatas.isEmpty()) {
                        offset = materialDatas.size();
                        getMaterial(orderBy);
                    } else {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                }
            }
        });

        productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MaterialData data = materialDatas.get(position);
                // Records the tapped position minus one, then opens the detail page for that item
                // with type 0 and expects a result under REQUESTCODE.
                index = position - 1;
                startActivityForResult(new Intent(context, ProductDetailActivity.class)
                        .putExtra("materialData", data)
                        .putExtra("type", 0), REQUESTCODE);
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the search for the send or done IME actions, or for an Enter key press,
                // counting only its ACTION_DOWN so one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String temp = search_et.getText().toString();
                    searchContent = temp;
                    offset = 0;
                    getMaterial(orderBy);
                }
                // Returning false leaves the event unconsumed, so the system can still apply its
                // default handling for the action.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each tab click empties the list, restarts at offset 0 and advances that tab's sort; the
        // adapter is refreshed at once so the old items vanish before the new request returns.
        switch (v.getId()) {
            case R.id.newAddedOrderLin:
                if (!materialDatas.isEmpty()) {
                    materialDatas.clear();
                }
                offset = 0;
                setTabSelection(0);
                break;
            case R.id.salesOrderLin:
                if (!materialDatas.isEmpty()) {
                    materialDatas.clear();
                }
                offset = 0;
                setTabSelection(1);
                break;
            case R.id.comOrderLin:
                if (!materialDatas.isEmpty()) {
                    materialDatas.clear();
                }
                offset = 0;
                setTabSelection(2);
                break;
            default:
                break;
        }
        adapter.refreshData(materialDatas, showNum);
        getMaterial(orderBy);
    }

    /**
     * 重置右侧布局按钮
     */
    private void resetRightBtn() {
        // One column shows the first icon and two columns the second, so the icon always follows
        // showNum.
        if (showNum == 1) {
            right_btn.setImageResource(R.mipmap.shoplist_ico_array01);
        } else {
            right_btn.setImageResource(R.mipmap.shoplist_ico_array02);
        }
    }

    /**
     * 切换排序标签: 升序 -> 降序 -> 默认
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // Each tab moves through three states: from any other sort to its ASC, from ASC to DESC,
        // and from DESC back to DEFAULT. For example, three clicks on the price tab give
        // PRICE_ASC, PRICE_DESC, then DEFAULT.
        switch (index) {
            case 0:
                //人气
                if (orderBy != ORDER_BY.PEOPLE_ASC && orderBy != ORDER_BY.PEOPLE_DESC) {
                    newAddedOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.PEOPLE_ASC;
                    orderby_sales.setImageResource(R.mipmap.orderby_up);
                } else if (orderBy == ORDER_BY.PEOPLE_ASC) {
                    newAddedOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.PEOPLE_DESC;
                    orderby_sales.setImageResource(R.mipmap.orderby_down);
                } else {
                    // clearSelection has already reset the label colour, so the DEFAULT branch
                    // only resets the icon.
                    orderBy = ORDER_BY.DEFAULT;
                    orderby_sales.setImageResource(R.mipmap.orderby_no);
                }
                break;

            case 1:
                //销量
                if (orderBy != ORDER_BY.SALE_ASC && orderBy != ORDER_BY.SALE_DESC) {
                    salesOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.SALE_ASC;
                    orderby_people.setImageResource(R.mipmap.orderby_up);
                } else if (orderBy == ORDER_BY.SALE_ASC) {
                    salesOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.SALE_DESC;
                    orderby_people.setImageResource(R.mipmap.orderby_down);
                } else {
                    orderBy = ORDER_BY.DEFAULT;
                    orderby_people.setImageResource(R.mipmap.orderby_no);
                }
                break;

            case 2:
                //价格
                if (orderBy != ORDER_BY.PRICE_ASC && orderBy != ORDER_BY.PRICE_DESC) {
                    comOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.PRICE_ASC;
                    orderby_price.setImageResource(R.mipmap.orderby_up);
                } else if (orderBy == ORDER_BY.PRICE_ASC) {
                    comOrderText.setTextColor(getResources().getColor(R.color.zb_blue));
                    orderBy = ORDER_BY.PRICE_DESC;
                    orderby_price.setImageResource(R.mipmap.orderby_down);
                } else {
                    orderBy = ORDER_BY.DEFAULT;
                    orderby_price.setImageResource(R.mipmap.orderby_no);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 清空所有选中状态
     */
    private void clearSelection() {
        // Resets all three labels and icons so that only the tab chosen next shows an active
        // state.
        newAddedOrderText.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));
        salesOrderText.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));
        comOrderText.setTextColor(getResources().getColor(R.color.tab_txt_normal_color));

        orderby_sales.setImageResource(R.mipmap.orderby_no);
        orderby_people.setImageResource(R.mipmap.orderby_no);
        orderby_price.setImageResource(R.mipmap.orderby_no);
    }


    /**
     * Posts one page request and handles the reply on the callbacks; it reads the shared offset,
     * limit, filters and keyword at call time and stores the passed sort in orderBy.
     */
    private void getMaterial(ORDER_BY orderBy) {
        this.orderBy = orderBy;
        String url = Urls.getProductsByCategoryUrl();
        RequestParams params = new RequestParams(url);
        JSONObject jsonObject = null;
        // Each non-default sort becomes a one-key JSON object naming a field and direction; the
        // people sorts use the "title" field.
        switch (orderBy) {
            case SALE_ASC:
                try {
                    jsonObject = new JSONObject("{\"sales\": \"ASC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
            case SALE_DESC:
                try {
                    jsonObject = new JSONObject("{\"sales\": \"DESC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
            case PEOPLE_ASC:
                try {
                    jsonObject = new JSONObject("{\"title\": \"ASC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
            case PEOPLE_DESC:
                try {
                    jsonObject = new JSONObject("{\"title\": \"DESC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
            case PRICE_ASC:
                try {
                    jsonObject = new JSONObject("{\"price\": \"ASC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
            case PRICE_DESC:
                try {
                    jsonObject = new JSONObject("{\"price\": \"DESC\"}");
                } catch (Exception e) {
                }
                params.addParameter("orderby", jsonObject);
                break;
        }

        // offset and limit are sent as strings; for example, the third page with a limit of 20
        // would send offset "40" and limit "20".
        params.addParameter("offset", String.valueOf(offset));
        params.addParameter("limit", String.valueOf(limit));

        // Category ids and barcode are sent only when the intent supplied them.
        if (curCid1 != null) {
            params.addParameter("cat1", curCid1);
            Utils.log("curCid1->" + curCid1);
        }
        if (curCid2 != null) {
            params.addParameter("cat2", curCid2);
            Utils.log("curCid2->" + curCid2);
        }
        if(barcode != null){
            params.addParameter("barcode", barcode);
            Utils.log("barcode->"+barcode);
        }
        // A non-empty keyword is sent as both name and title.
        if (!searchContent.equals("")) {
            params.addParameter("name", searchContent);
            params.addParameter("title", searchContent);
            Utils.log("searchContent->" + searchContent);
        }

        // Sends the parameters as a JSON body rather than form fields.
        params.setAsJsonContent(true);

        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.log("商品列表->" + result);
                // The progress dialog and pull spinner are stopped before parsing, so they end
                // even if parsing throws.
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                mPullRefreshGridView.onRefreshComplete();
                try {
                    ResponseInfo<ArrayList<MaterialData>> res = JsonTools.gson.fromJson(result, new TypeToken<ResponseInfo<ArrayList<MaterialData>>>() {
                    }.getType());

                    // offset is read when the response arrives, so a first-page reply replaces
                    // whatever is in the list.
                    if(!materialDatas.isEmpty() && offset == 0) {
                        materialDatas.clear();
                        adapter.refreshData(materialDatas, showNum);
                    }

                    if (res.getCode() == 0) {
                        // The empty prompt shows only when the first page comes back empty; a
                        // later empty page keeps the loaded items and hides it.
                        if (offset == 0 && res.getData().isEmpty()) {
                            ((LinearLayout) (findViewById(R.id.promptLin))).setVisibility(View.VISIBLE);
                        } else {
                            ((LinearLayout) (findViewById(R.id.promptLin))).setVisibility(View.GONE);
                        }

                        if (!res.getData().isEmpty()) {
                            materialDatas.addAll(res.getData());
                            adapter.refreshData(materialDatas, showNum);
                        } else {
                            // An empty page after the first one means no more items, which the
                            // user is told with a toast.
                            if (offset != 0) {
                                Toast.makeText(context, getString(R.string.MSG_ALERT_NO_MORE_TITLE), Toast.LENGTH_LONG).show();
                            }
                        }
                        offsetCur = offset;

                    } else if (res.getCode() == 403) {
                        // A 403 code shows the server message; other non-zero codes leave the list
                        // and prompt unchanged.
                        Toast.makeText(context, res.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse or data errors are only printed, with the spinner already stopped
                    // above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the dialog and spinner are stopped; the list and offset
                // keep their state, so pulling again retries the same request.
                handler.sendEmptyMessage(REMOVEPRODIALOG);
                mPullRefreshGridView.onRefreshComplete();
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
