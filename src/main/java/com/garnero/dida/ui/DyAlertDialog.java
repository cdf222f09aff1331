/*
 * Wraps an AlertDialog whose content is a custom layout, in either a one-button form or a
 * two-button form. Each constructor calls show() before it sets the window's content view, so the
 * custom view replaces the layout the dialog installs when it is shown. Callers then fill the
 * texts with setMsg and attach listeners.
 */
package com.garnero.dida.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnero.dida.android.R;

/**
 * 提示的dialog
 */
public class DyAlertDialog {
    private AlertDialog myDialog;
    private TextView okBtn,cancelBtn;
    private TextView title_tv;
    private TextView msg_tv;

    public  DyAlertDialog(Context activity){
        myDialog = new android.app.AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dy_alertdialog, null);
        myDialog.getWindow().setContentView(view);
        // In this layout the single button is stored as cancelBtn, so setListener and setBtnTitle
        // act on it.
        cancelBtn = (Button)view.findViewById(R.id.back_btn);
        title_tv = (TextView)view.findViewById(R.id.title_tv);
        msg_tv = (TextView)view.findViewById(R.id.msg_tv);
        // The default action closes the dialog. A later setListener call replaces it.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dissmiss();
            }
        });
    }

    /**
     * okBtn is assigned only by this constructor, so setOKListener can be used only on dialogs
     * built this way.
     */
    public DyAlertDialog(Context activity,String leftTitle,String rightTitle){
        myDialog = new android.app.AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dy_alertdialog_double, null);
        myDialog.getWindow().setContentView(view);
        okBtn = (Button)view.findViewById(R.id.left_btn);
        cancelBtn = (Button)view.findViewById(R.id.right_btn);
        title_tv = (TextView)view.findViewById(R.id.title_tv);
        msg_tv = (TextView)view.findViewById(R.id.msg_tv);
        okBtn.setText(leftTitle);
        // Neither button has a listener yet and neither one closes the dialog by itself. The
        // listeners the caller supplies must call dissmiss.
        cancelBtn.setText(rightTitle);
    }
   public void setMsg(String title,String msg){
       title_tv.setText(title);
       msg_tv.setText(msg);
   }
   public void setOKListener(View.OnClickListener ocl){
       okBtn.setOnClickListener(ocl);
   }
   public void setListener(View.OnClickListener ocl){
       cancelBtn.setOnClickListener(ocl);
   }
   public void setBtnTitle(String text){cancelBtn.setText(text);}
   public void setCancelable(boolean flag){
       myDialog.setCancelable(flag);
   }
   /** Called when the user closes the dialog with the back key. */
   public void setOnCancelListener(DialogInterface.OnCancelListener listener){
       myDialog.setOnCancelListener(listener);
   }
    /**
     * Does nothing if the dialog is already closed, so calling it twice has no effect.
     */
    public void dissmiss() {
        if(null!=myDialog&&myDialog.isShowing()){
            myDialog.dismiss();
        }
    }
}
