/*
 * Shows a shop home screen: a list whose header holds a banner pager and a search box, and whose
 * body the adapter draws from one shared ShopHomeModel. Each resume, pull-to-refresh or load-more
 * sends three independent requests, for banners, top categories and a page of products. Their
 * callbacks store results in fields and post numbered messages to the handler, which does the
 * screen work. Message 0 rebuilds the banner images and 1 redraws the adapter; 1, 60 and 88 also
 * end the list's refresh or load spinner through onLoad. The offset field ties load-more paging to
 * the product request.
 */
package com.garnero.dida.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.ProductListActivity;
import com.garnero.dida.android.QRActivity;
import com.garnero.dida.android.R;
import com.garnero.dida.android.adapter.ShopHomeAdapter;
import com.garnero.dida.model.Banner;
import com.garnero.dida.model.CategoryModel;
import com.garnero.dida.model.HotModel;
import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.ShopHomeModel;
import com.garnero.dida.ui.MyImgScroll;
import com.garnero.dida.ui.XListView;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.garnero.dida.utils.WebUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own XListView listener, so pull gestures arrive in onRefresh and onLoadMore below.
 */
public class ShopHomeFragment extends BaseFragment implements XListView.IXListViewListener {
  /**
   * Assigned only by the SHOWPRODIALOG message and closed by REMOVEPRODIALOG; it stays null until
   * a show message arrives.
   */
  public ProgressDialog progressDialog = null;
  private RelativeLayout imgscroll_rl;
  MyImgScroll myPager;
  LinearLayout ovalLayout;
  private View mRootView;
  private XListView listView;
  private ShopHomeAdapter adapter;
  private ImageView search_btn;                // 搜索按钮
  private EditText search_et;                // 搜索框
  /**
   * One ImageView per banner, rebuilt by message 0 and handed to the pager.
   */
  private ArrayList<ImageView> listViews;
  private ArrayList<CategoryModel> cates;
  /**
   * Products gathered across pages; null until the first product page arrives, then replaced or
   * extended by loadHotProductData.
   */
  private ArrayList<MaterialData> hots;
  private ArrayList<HotModel> hotModels;
  private ArrayList<Banner> bannerArray;
  private ShopHomeModel shopHomeModel;

  /**
   * Handler message codes, distinct from the plain codes 0, 1, 60 and 88 used in handleMessage.
   */
  public static final int REMOVEPRODIALOG = 11110;
  public static final int SHOWPRODIALOG = 11111;

  /**
   * Page size for the product request; with limit 100, page 3 starts at row 300.
   */
  private int limit = 100;
  private int offset = 0;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The tree is built once and kept in mRootView, so a recreated fragment view reuses the same
    // list, header and listeners.
    if (mRootView == null) {
      Utils.log("LiveHomeFragment init");
      mRootView = inflater.inflate(R.layout.shophome_fragment, container, false);
      // Inflated without a parent and added below as a list header, so the search box and pager
      // scroll with the list.
      View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.shophome_banner, null);
      myPager = (MyImgScroll) bannerView.findViewById(R.id.myvp);
      ovalLayout = (LinearLayout) bannerView.findViewById(R.id.vb);
      search_btn = (ImageView) bannerView.findViewById(R.id.search_btn);
      search_et = (EditText) bannerView.findViewById(R.id.search_et);
      bannerArray = new ArrayList<>();

      listView = (XListView) mRootView.findViewById(R.id.shophome_list);
      listView.setPullLoadEnable(true);
      listView.setPullRefreshEnable(true);
      listView.setXListViewListener(this);

      shopHomeModel = new ShopHomeModel();

      adapter = new ShopHomeAdapter(getActivity(), shopHomeModel);
      listView.setAdapter(adapter);

      listView.addHeaderView(bannerView);

      imgscroll_rl = (RelativeLayout) bannerView.findViewById(R.id.imgscroll_rl);
      // Sets the banner width to KYConfig.disW and its height in the ratio 573/1080, multiplying
      // first so integer division loses less: a width of 720 gives 720*573/1080 = 382. Any
      // exception, such as the cast failing on other layout params, leaves the layout's own size.
      try {
        LinearLayout.LayoutParams para =
            (LinearLayout.LayoutParams) imgscroll_rl.getLayoutParams();
        para.width = KYConfig.disW;
        para.height = KYConfig.disW * 573 / 1080;
        imgscroll_rl.setLayoutParams(para);
      } catch (Exception e) {

      }

      // The top-right button opens QRActivity with no extras.
      mRootView.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), QRActivity.class);
          startActivity(intent);
        }
      });

      search_btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String searchContent = search_et.getText().toString();
          // Empty text starts nothing; otherwise the text goes to ProductListActivity as the name
          // extra.
          if (searchContent == null || searchContent.equals("")) {
            return;
          }

          Intent intent = new Intent(getActivity(), ProductListActivity.class);
          intent.putExtra("name", searchContent);
          startActivity(intent);
        }
      });
      search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Send, Done, or a hardware Enter run the same search as the button; Enter counts only
          // on ACTION_DOWN, so one key press launches once.
          if (actionId == EditorInfo.IME_ACTION_SEND
              || actionId == EditorInfo.IME_ACTION_DONE
              || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
              && KeyEvent.ACTION_DOWN == event.getAction())) {
            String searchContent = search_et.getText().toString();
            if (searchContent == null || searchContent.equals("")) {
              return false;
            }
            Intent intent = new Intent(getActivity(), ProductListActivity.class);
            intent.putExtra("name", searchContent);
            startActivity(intent);
          }
          // Returning false in every path leaves the event unconsumed, so the editor's default
          // handling still runs.
          return false;
        }
      });
    }
    // A reused root may still hang on the previous container; it must be detached, since a view
    // can have only one parent.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null) {
      parent.removeView(mRootView);
    }

    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // All three requests run on every resume, from the first page again.
    offset = 0;
    loadNetData();
  }

  /**
   * The three requests finish in any order; each callback posts only its own messages.
   */
  private void loadNetData() {
    loadBannerData();
    loadCatesData();
    loadHotProductData();
  }

  private void loadBannerData() {
    RequestParams params = new RequestParams(Urls.getShopBannerUrl());
    HttpUtils.doGet(params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        // The parsed list replaces bannerArray; an empty list or a parse error sends no message,
        // so the pager keeps its current images.
        if (result != null && !result.equals("")) {
          Utils.log("banner result->" + result);
          try {
            JSONObject resultJson = new JSONObject(result);
            String data = resultJson.optString("data");
            bannerArray = JsonTools.gson.fromJson(data,
                new TypeToken<List<Banner>>() {
                }.getType());
            Utils.log(data);
            if (bannerArray != null && bannerArray.size() != 0) {
              handler.sendEmptyMessage(0);
            }
          } catch (Exception e) {

          }
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        // Uses the application context from x.app(), which does not depend on the fragment being
        // attached.
        Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFinished() {
      }
    });
  }

  private void loadCatesData() {
    RequestParams params = new RequestParams(Urls.getCategoryTopUrl());
    // Asks for the first four categories; the loop below trims any extra the server returns, so
    // six entries lose index 4 twice and leave four.
    params.addBodyParameter("offset", "0");
    params.addBodyParameter("limit", "4");
    HttpUtils.doPost(params, new Callback.CommonCallback<String>() {

      @Override
      public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
          Utils.log("分类result->" + result);
          try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.optInt("code");
            // Other codes and all failures post nothing and leave the previous categories in the
            // model.
            if (code == 0) {
              String data = resultJson.optString("data");
              cates = JsonTools.gson.fromJson(data, new TypeToken<List<CategoryModel>>() {
              }.getType());
              while (cates != null && cates.size() > 4) {
                cates.remove(4);
              }
              // The model is shared with the adapter, so message 1 from this or the product
              // request redraws both sections.
              shopHomeModel.setCategory(cates);
              handler.sendEmptyMessage(1);
            }
          } catch (Exception e) {

          }

        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {

      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
      }

      @Override
      public void onFinished() {

      }
    });
  }

  private void loadHotProductData() {
    RequestParams params = new RequestParams(Urls.getProductsByHomeUrl());
    // offset counts the pages loaded; the server gets the first row of the next page.
    params.addBodyParameter("offset", offset * limit + "");
    params.addBodyParameter("limit", limit + "");
    HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
          Utils.log("商品列表 result->" + result);
          try {
            JSONObject resultJson = new JSONObject(result);
            int code = resultJson.optInt("code");
            if (code == 0) {
              String data = resultJson.optString("data");
              hotModels = JsonTools.gson.fromJson(data, new TypeToken<List<HotModel>>() {
              }.getType());
              ArrayList<MaterialData> tempHots = converMD(hotModels);
              // A first page (offset 0) or an empty list replaces the products. A later page is
              // appended, or shows the no-more toast when empty, and message 1 still follows to
              // end the refresh. A null response list makes converMD throw, which ends in message
              // 88.
              if (offset == 0 || hots.size() == 0) {
                hots = tempHots;
              } else if (tempHots.isEmpty()) {
                handler.sendEmptyMessage(60);
              } else {
                hots.addAll(tempHots);
              }
              shopHomeModel.setHot_product(hots);
              handler.sendEmptyMessage(1);
            } else {
              // A non-zero code, empty body, parse failure or network error all lead to message
              // 88, which stops the spinner and shows the network error.
              handler.sendEmptyMessage(88);
            }
          } catch (Exception e) {
            handler.sendEmptyMessage(88);
          }
        } else {
          handler.sendEmptyMessage(88);
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        handler.sendEmptyMessage(88);
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFinished() {

      }
    });
  }


  /**
   * Made with the no-argument constructor, it runs on the looper of the thread that created the
   * fragment; the callbacks post here for their view updates.
   */
  Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // An answer that comes after the fragment has left its activity has no screen to update.
      if (getActivity() == null) {
        return;
      }
      switch (msg.what) {
        case 0: {
          // The banner views are rebuilt from scratch each time; a null bannerArray becomes one
          // blank Banner so the pager still gets one page.
          if (listViews != null) {
            listViews.clear();
          } else {
            listViews = new ArrayList<ImageView>();
          }
          if (bannerArray == null) {
            bannerArray = new ArrayList<>();
            bannerArray.add(new Banner());
          }
          for (int i = 0; i < bannerArray.size(); i++) {
            final int position = i;
            ImageView icon = new ImageView(getActivity());
            final Banner banner = bannerArray.get(position);
            // Only banners with a non-empty URL are clickable, and a tap passes the whole list to
            // WebUtils with the tapped one.
            if (banner.getUrl() != null && !banner.getUrl().equals("")) {
              Utils.log(banner.getUrl());
              icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  WebUtils.webUrlJump(getActivity(), banner, bannerArray);
                }
              });
            } else {
              icon.setOnClickListener(null);
            }
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            listViews.add(icon);

            // The pager is stopped and restarted after each added view, so the final pass hands it
            // every image together with bannerArray, the indicator layout and the dot images.
            myPager.stopTimer();
            myPager.start(getActivity(), listViews,
                bannerArray, 4000, ovalLayout, R.layout.ad_bottom_item,
                R.id.ad_item_v, R.mipmap.point_checked,
                R.mipmap.point_nor);
          }

        }
        break;
        case 1: {
          onLoad();
          // Closing goes through its own message, sharing the catch in REMOVEPRODIALOG with
          // message 88.
          handler.sendEmptyMessage(REMOVEPRODIALOG);
          adapter.notifyDataChanged(shopHomeModel);
        }
        break;
        case 60: {
          // Unlike 1 and 88 it leaves any dialog open; the product request sends 1 right after,
          // which closes it.
          onLoad();
          Toast.makeText(getActivity(), getString(R.string.MSG_ALERT_NO_MORE_TITLE),
              Toast.LENGTH_LONG).show();
        }
        break;
        case 88: {
          onLoad();
          handler.sendEmptyMessage(REMOVEPRODIALOG);
          Toast.makeText(getActivity(), x.app().getString(R.string.net_error1),
              Toast.LENGTH_SHORT).show();
        }
        break;
        case REMOVEPRODIALOG: {
          try {
            // With no dialog ever shown the field is null and dismiss throws; the catch prints it
            // and handling goes on.
            progressDialog.dismiss();

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
        case SHOWPRODIALOG: {
          // Not indeterminate, and the user can cancel it.
          progressDialog = ProgressDialog.show(getActivity(),
              null, x.app().getString(R.string.loading_str), false, true);
        }
        break;
      }
    }

  };


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the pager's timer once the fragment is destroyed.
    myPager.stopTimer();
  }

  private void onLoad() {
    // Both spinners are stopped whichever gesture began the load, then the time label gets the
    // current time in seconds with the pattern.
    listView.stopRefresh();
    listView.stopLoadMore();
    listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",
        (new Date().getTime() / 1000)));
  }

  @Override
  public void onRefresh() {
    // Returns to the first product page and reloads banners and categories as well.
    offset = 0;
    loadNetData();
  }

  @Override
  public void onLoadMore() {
    // Moves to the next page, so the second load-more asks from row 200; loadNetData fetches
    // banners and categories again too.
    offset++;
    loadNetData();
  }

  /**
   * Reuses each HotModel's own MaterialData object, copying the model's avatar onto it and keeping
   * server order; a null getGoodMaterial throws, which the caller turns into message 88.
   */
  private ArrayList<MaterialData> converMD(ArrayList<HotModel> datas) {
    ArrayList<MaterialData> results = new ArrayList<>();
    for (int i = 0; i < datas.size(); i++) {
      HotModel hotModel = datas.get(i);
      MaterialData materialData = hotModel.getGoodMaterial();
      materialData.setAvatar(hotModel.getAvatar());
      results.add(materialData);
    }
    return results;
  }
}
