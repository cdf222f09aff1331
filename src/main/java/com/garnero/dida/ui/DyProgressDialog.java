/*
 * Shows a custom progress layout with a title row and a message as soon as the constructor runs. A
 * tap outside does not close it. setMsg fills both texts and shows the title row only for a
 * non-null title. dissmiss closes the dialog once and drops the reference.
 */
package com.garnero.dida.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.dida.android.R;

public class DyProgressDialog {
    private AlertDialog myDialog;
    private TextView title_tv;
    private TextView msg_tv;
    private LinearLayout title_ll;
    public DyProgressDialog(Activity activity){
        myDialog = new android.app.AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dy_progressdialog, null);
        myDialog.getWindow().setContentView(view);
        title_tv = (TextView)view.findViewById(R.id.title_tv);
        msg_tv = (TextView)view.findViewById(R.id.msg_tv);
        title_ll=(LinearLayout)view.findViewById(R.id.title_ll);
    }
    public void setCancelable(boolean flag){
        myDialog.setCancelable(flag);
    }
    public void setMsg(String title,String msg){
        title_tv.setText(title);
        msg_tv.setText(msg);
        // Example: setMsg(null, "...") hides the title row, and any non-null title, even an empty
        // one, shows it.
        if(null!=title){
            title_ll.setVisibility(View.VISIBLE);
        }else {
            title_ll.setVisibility(View.GONE);
        }
    }
    public void setTitleViewVisibility(boolean flag){
        if(flag){
            title_ll.setVisibility(View.VISIBLE);
        }else {
            title_ll.setVisibility(View.GONE);
        }
    }
    public void dissmiss() {
        try {
            if(null!=myDialog&&myDialog.isShowing()){
                myDialog.dismiss();
                // Clearing the field makes later dissmiss calls do nothing. setCancelable has to
                // be called before this point, because afterwards it would dereference null.
                myDialog=null;
            }
        }catch (Exception e){}
    }
}
