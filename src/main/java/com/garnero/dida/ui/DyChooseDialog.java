/*
 * Shows a list of string options in a custom dialog and keeps track of which one is picked.
 * PayDialogAdapter gets the options, the starting position 0 and the handler. The handler stores
 * each msg.what in curPosition, which getCurPosition returns, typically from the caller's OK
 * listener. Tapping the close image or the root view closes the dialog.
 */
package com.garnero.dida.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnero.dida.android.R;
import com.garnero.dida.android.adapter.PayDialogAdapter;

public class DyChooseDialog {
    private AlertDialog myDialog;
    private TextView okBtn;
    private ImageView cancelBtn;
    private TextView title_tv;
    private PayDialogAdapter adapter;
    private String[] datas;
    private ListView list;
    private int curPosition;
    // 适配器通过msg.what回传当前选中的位置
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            curPosition=msg.what;
        }
    };
    public DyChooseDialog(Activity activity, String[] datas) {
        this.datas=datas;
        // Starting at 0 means the first option counts as chosen if the user never taps one.
        curPosition=0;
        myDialog = new android.app.AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dy_choose_dialog, null);
        myDialog.getWindow().setContentView(view);
        okBtn = (Button) view.findViewById(R.id.left_btn);
        cancelBtn = (ImageView) view.findViewById(R.id.right_btn);
        title_tv = (TextView) view.findViewById(R.id.title_tv);
        list = (ListView)view.findViewById(R.id.list);
        // The adapter receives the value of curPosition, not a link to the field. Later selections
        // reach this class only through the handler's messages.
        adapter = new PayDialogAdapter(activity,this.datas,curPosition,handler);
        list.setAdapter(adapter);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
        // Only taps that no child view consumes reach the root view and close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });
    }
    public void setMsg(String title){
        title_tv.setText(title);
    }
    public void setOKListener(View.OnClickListener ocl){
        okBtn.setOnClickListener(ocl);
    }

    public void setListener(View.OnClickListener ocl){
        // This replaces the default close action on the image.
        cancelBtn.setOnClickListener(ocl);
    }
    public void setCancelable(boolean flag){
        myDialog.setCancelable(flag);
    }
   /**
    * Reflects only the messages the handler has already processed. Until one arrives it is the
    * initial 0.
    */
   public int getCurPosition(){
       return curPosition;
    }
    public void dissmiss() {
        if(null!=myDialog&&myDialog.isShowing()){
            myDialog.dismiss();
        }
    }
}
