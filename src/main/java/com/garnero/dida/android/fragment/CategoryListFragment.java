/*
 * Shows a two-pane category browser: the left list holds top-level categories fetched from the
 * server, and the right list shows the entry returned for the selected one. Network callbacks
 * store parsed results in fields and post message 1 or 2 to the handler, which refreshes the
 * matching adapter. Message 1 also starts the second request, so both a row tap and arrival of the
 * top-level list lead to a fetch for catePosition. Failures post 88.
 */
package com.garnero.dida.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garnero.dida.android.R;
import com.garnero.dida.android.adapter.CategoryList2Adapter;
import com.garnero.dida.android.adapter.CategoryListAdapter;
import com.garnero.dida.model.CategoryModel;
import com.garnero.dida.utils.CheckNetwork;
import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CategoryListFragment extends BaseFragment {
    private Activity context=null;
    public CheckNetwork network=null;
    private View mRootView;
    private CategoryListAdapter adapter;
    private CategoryList2Adapter adapter2;
    private ListView listView;
    private ListView listView2;
    private ArrayList<CategoryModel> cates;
    private CategoryModel cates2;
    /**
     * Index into cates of the selected top-level category; it is passed to the left adapter and
     * picks which category the second request asks for.
     */
    private int catePosition=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and the first fetch started only once; later calls reuse the same
        // view and the data already loaded.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_category_list_layout, container, false);
            context = getActivity();
            listView=(ListView)mRootView.findViewById(R.id.cate_list);
            listView2=(ListView)mRootView.findViewById(R.id.cate2_list);
            cates = new ArrayList<>();
            cates2 = new CategoryModel();
            adapter = new CategoryListAdapter(context,cates,catePosition);
            adapter2 = new CategoryList2Adapter(context,cates2);
            listView.setAdapter(adapter);
            listView2.setAdapter(adapter2);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Subtracts list header rows so the index matches cates; with one header,
                    // tapping the fourth row (position 3) selects index 2.
                    catePosition=position-listView.getHeaderViewsCount();
                    // Goes through the handler so a tap follows the same refresh-then-fetch path
                    // as the initial load.
                    handler.sendEmptyMessage(1);
                }
            });
            loadNetData();
        }
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned for a new one.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }
    private void loadNetData(){
        RequestParams params = new RequestParams(Urls.getCategoryListUrl());
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Utils.log(result);
                if(result!=null&&!result.equals("")){
                    Utils.log("1级分类->"+result);
                    try{
                        JSONObject resultJson = new JSONObject(result);
                        // Only code 0 counts as success; any other code, an empty body or a parse
                        // error posts 88.
                        if(resultJson.optInt("code")==0){
                            String dataStr=resultJson.optString("data");
                            // Replaces the list object the adapter was built with; the new list
                            // reaches the adapter through notifyDataChanged in the handler.
                            cates=JsonTools.gson.fromJson(dataStr, new TypeToken<List<CategoryModel>>() {}.getType());
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(88);
                        }
                    }catch(Exception ex){
                        handler.sendEmptyMessage(88);
                    }
                }else{
                    handler.sendEmptyMessage(88);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Utils.log("onError->" + ex.getMessage());
                handler.sendEmptyMessage(88);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void loadNetData2(){
        // Does nothing until the top-level list has loaded with at least one entry.
        if(cates!=null&&cates.size()!=0){
            // The selected category is captured now so the reply can be matched against the
            // selection when it arrives.
            CategoryModel cate=cates.get(catePosition);
            // The category id is appended as a path segment, and withChildren=1 is sent in the
            // body.
            RequestParams params = new RequestParams(Urls.getCategoryListUrl()+"/"+cate.getId());
            params.addBodyParameter("withChildren", "1");
            HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Utils.log(result);
                    // A reply for a category that is no longer selected is dropped.
                    if(cates.get(catePosition)!=cate) return;
                    if(result!=null&&!result.equals("")){
                        Utils.log("2级分类->"+result);
                        try{
                            JSONObject resultJson = new JSONObject(result);
                            if(resultJson.optInt("code")==0){
                                String dataStr=resultJson.optString("data");
                                ArrayList<CategoryModel> temp=JsonTools.gson.fromJson(dataStr, new TypeToken<List<CategoryModel>>() {}.getType());
                                if(temp!=null&&temp.size()>0){
                                    // The reply is a list; only its first element is kept and
                                    // handed to the right adapter.
                                    cates2=temp.get(0);
                                    handler.sendEmptyMessage(2);
                                }else{
                                    handler.sendEmptyMessage(88);
                                }
                            }else{
                                handler.sendEmptyMessage(88);
                            }
                        }catch(Exception ex){
                            handler.sendEmptyMessage(88);
                        }
                    }else{
                        handler.sendEmptyMessage(88);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Utils.log("onError->"+ex.getMessage());
                    handler.sendEmptyMessage(88);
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
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the fragment, and the network callbacks reach the adapters through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // Refreshing the left list and then requesting its children keeps the right
                    // pane in step with each new selection.
                    adapter.notifyDataChanged(cates,catePosition);
                    loadNetData2();
                    break;
                case 2:
                    adapter2.notifyDataChanged(cates2);
                    break;
            }
        }
    };

}
