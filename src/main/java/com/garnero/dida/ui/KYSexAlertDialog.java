/*
 * A two-button dialog with three checkbox rows whose choice lives in curChoose: 1 is 男, 2 is 保密
 * and 3 is 女. Tapping a row sets curChoose and calls resetCb, which clears every box and checks
 * only the matching one, so the boxes follow curChoose. getWhichSex turns curChoose into a label
 * and setCurSex turns a label into curChoose. The button texts come from the constructor, and
 * callers attach listeners and close the dialog themselves.
 */
package com.garnero.dida.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnero.dida.android.R;

/**
 * 选择性别的dialog
 */
public class KYSexAlertDialog {
    private AlertDialog myDialog;
    private TextView okBtn,cancelBtn;
    private TextView title_tv;
    private CheckBox cb1,cb2,cb3;
    /**
     * Defaults to 2 (保密). The boxes keep the layout's initial checked state until resetCb first
     * runs.
     */
    private int curChoose=2;

    public KYSexAlertDialog(Context activity, String leftTitle, String rightTitle){
        myDialog = new android.app.AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dy_sex_alertdialog_double, null);
        myDialog.getWindow().setContentView(view);
        okBtn = (Button)view.findViewById(R.id.left_btn);
        cancelBtn = (Button)view.findViewById(R.id.right_btn);
        title_tv = (TextView)view.findViewById(R.id.title_tv);
        cb1=(CheckBox)view.findViewById(R.id.cb1);
        cb2=(CheckBox)view.findViewById(R.id.cb2);
        cb3=(CheckBox)view.findViewById(R.id.cb3);
        // The click listeners sit on the rows, not on the checkboxes, and each row maps to a fixed
        // value.
        view.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curChoose=1;
                resetCb();
            }
        });

        view.findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curChoose=2;
                resetCb();
            }
        });
        view.findViewById(R.id.ll3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curChoose=3;
                resetCb();
            }
        });
        okBtn.setText(leftTitle);
        cancelBtn.setText(rightTitle);
    }
    public String getWhichSex(){
        // The starting label also covers any curChoose outside 1 to 3.
        String result="保密";
        switch (curChoose){
            case 1:
                result="男";
                break;
            case 2:
                result="保密";
                break;
            case 3:
                result="女";
                break;
        }
        return result;
    }
   public void resetCb(){
       cleanState();
       // A value outside 1 to 3 leaves all three boxes unchecked after cleanState.
       switch (curChoose){
           case 1:
            cb1.setChecked(true);
               break;
           case 2:
            cb2.setChecked(true);
               break;
           case 3:
            cb3.setChecked(true);
               break;
       }
   }
   public void cleanState(){
      cb1.setChecked(false);
       cb2.setChecked(false);
       cb3.setChecked(false);
   }
   /**
    * Only the title is shown; msg is not placed in any view.
    */
   public void setMsg(String title,String msg){
       title_tv.setText(title);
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
    public void dissmiss() {
        if(null!=myDialog&&myDialog.isShowing()){
            myDialog.dismiss();
        }
    }

    /**
     * cur must be non-null, because cur.equals is called on it. An unmatched label keeps the
     * previous curChoose, yet resetCb still runs. Example: setCurSex("女") sets curChoose to 3, so
     * only cb3 ends up checked.
     */
    public void setCurSex(String cur) {
        if(cur.equals("男")){
            curChoose=1;
        }else if(cur.equals("保密")){
            curChoose=2;
        }else if(cur.equals("女")){
            curChoose=3;
        }
        resetCb();
    }
}
