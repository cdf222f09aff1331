/*
 * Keeps the current shopping cart in static fields, along with a map of the good ids it contains
 * for quick membership checks. It also offers helpers to show a toast and to load an image into a
 * view. resetShoppingCartMap must run after the model changes and before isInShoppingCart, since
 * the map starts null and is only filled there.
 */
package com.garnero.dida.android.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnero.dida.model.MaterialData;
import com.garnero.dida.model.ShoppingCartModel;
import com.garnero.dida.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;

public class ShoppingCartHelper {


    public static boolean isOnTouch=false;
    public static ShoppingCartModel shoppingCartModel=null;
    public static HashMap shoppingCartMap=null;

    public static ShoppingCartModel getShoppingCartModel() {
        return shoppingCartModel;
    }

    public static void setShoppingCartModel(ShoppingCartModel shoppingCartModel1) {
        shoppingCartModel = shoppingCartModel1;
    }

    public static boolean isInShoppingCart(String mid){
        // Expects resetShoppingCartMap to have run, since the map is null until then.
        if(shoppingCartMap.get(mid)!=null){
            return true;
        }else{
            return false;
        }
    }

    public static void resetShoppingCartMap(){
        // Reuses the existing map when there is one, so any holder of the reference sees the
        // rebuilt contents.
        if(shoppingCartMap==null){
            shoppingCartMap =new HashMap();
        }else{
            shoppingCartMap.clear();
        }
        if(shoppingCartModel!=null&&shoppingCartModel.getItems()!=null){
            for(int i=0;i<shoppingCartModel.getItems().size();i++){
                // An item whose material or good cannot be read is skipped, and the remaining
                // items are still added.
                try {
                    MaterialData m = shoppingCartModel.getItems().get(i).getMaterial();
                    Utils.log("shoppingCartMap->" + m.getGood().getId());
                    // The id serves as both key and value; only the key's presence matters.
                    shoppingCartMap.put(m.getGood().getId(),m.getGood().getId());
                }catch(Exception ex){}
            }
        }
    }
    public static void showToast(String msgStr){
        Message msg = new Message();
        msg.obj = msgStr;
        msg.what = 19024;
        // A new handler is made on each call, tied to the looper of the calling thread, so the
        // caller must be on a thread that has one. The toast shows with the application context.
        KYH kyh = new KYH(KYApplication.getAppContext());
        kyh.sendMessage(msg);
    }
    public static void bind(final ImageView img,String url){
        // The listener callbacks do nothing; loading depends on the configuration set in
        // KYApplication.
        ImageLoader.getInstance().displayImage(url, img, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


            }
        });
    }
    public static class KYH extends Handler {
        private Context context;
        public KYH(Context c){
            this.context = c;
        }
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String, as showToast sets it; the what code is not checked.
            String text =(String)msg.obj;
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }

    }
}
