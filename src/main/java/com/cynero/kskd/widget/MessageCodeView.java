/*
 * A row of six code cells, each inflated from R.layout.edit_code and styled from XML attributes.
 * The constructor reads the attributes, then initView builds the cells, then editListener hooks
 * each cell. That order is needed because the listeners are attached by walking the children
 * already added. Typing moves focus to the first empty cell, a delete key moves it back to the
 * last filled one, and getMessageCode joins the cells' trimmed text.
 */
package com.cynero.kskd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.jalrimex.comm.util.Common;

import com.cynero.kskd.App;
import com.cynero.kskd.R;

public class MessageCodeView extends LinearLayout {

    //输入个数
    private int number = 6;

    //是否展示下划线
    private boolean displayUnderline;

    //EditText设置样式
    private int editTextBackground;

    /**
     * Space on each side of the row, default 68dp, used only to work out the cell width.
     */
    private int marginSpace;

    /**
     * Gap before every cell except the first, default 14dp; it also enters the width calculation.
     */
    private int childSpace;

    public MessageCodeView(Context context) {
        this(context, null);
    }

    public MessageCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageCodeView, defStyleAttr, 0);
        try {
            displayUnderline = a.getBoolean(R.styleable.MessageCodeView_displayUnderline, true);
            editTextBackground = a.getResourceId(R.styleable.MessageCodeView_editTextBackground, 0);
            // These defaults go through dp2px, which reads density from App rather than from this
            // view's context.
            marginSpace= (int) a.getDimension(R.styleable.MessageCodeView_marginSpace,dp2px(68f));
            childSpace=(int)a.getDimension(R.styleable.MessageCodeView_childSpace,dp2px(14));
        } finally {
            a.recycle();
        }





        initView();
        editListener();
    }


    private void initView() {

        for (int i=0;i< number;i++){
            // Inflated without a parent, so the layout's own root params are replaced by
            // layoutParams below.
            LinearLayout ly =(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_code,null);

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(getWidthL(),ViewGroup.LayoutParams.WRAP_CONTENT);

            EditText et=ly.findViewById(R.id.et);
            View view=ly.findViewById(R.id.view);
            if(i==0){
                layoutParams.setMargins(0,0,0,0);
                et.requestFocus();
            }else{
                layoutParams.setMargins(childSpace,0,0,0);
            }

            if(displayUnderline){
                view.setVisibility(VISIBLE);
            }else{
                view.setVisibility(GONE);
            }

            if(editTextBackground==0){
                // A resource id of 0 means no background attribute was set, so the cell's
                // background is removed.
                et.setBackground(null);
            }else{
                et.setBackgroundResource(editTextBackground);
            }

            ly.setLayoutParams(layoutParams);

            addView(ly);
        }
    }

    /**
     * Splits Common.W minus both side spaces and the gaps between cells evenly, with integer
     * division. Example: 1080, marginSpace 204, childSpace 42 gives (1080 - 408 - 210) / 6 = 77.
     */
    private int getWidthL(){
        return (Common.W-marginSpace*2-childSpace*(number-1))/number;
    }

    /**
     * Adds 0.5 before truncating so the value rounds, e.g. 68dp at density 3 gives 204.5, which
     * becomes 204.
     */
    private int dp2px(float value) {
        float scale = App.Companion.getInstance().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Empty cells add nothing, so the result is shorter than six characters until every cell is
     * filled; its length is not checked.
     */
    public String getMessageCode(){
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<getChildCount();i++){
            LinearLayout ly= (LinearLayout) getChildAt(i);
            EditText et= ly.findViewById(R.id.et);
             sb.append(et.getText().toString().trim());
        }
        return sb.toString();
    }

    private void editListener(){
        // One watcher serves every cell, and any change sends focus to the first empty cell, so
        // clearing an earlier cell also jumps focus back to it.
        TextWatcher t=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                focus();

            }
        };

        OnKeyListener onKeyListener=new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false still lets the cell handle the delete itself.
                if(keyCode==KeyEvent.KEYCODE_DEL){

                    backFocus();

                }
                return false;
            }
        };

        for(int i=0;i<getChildCount();i++){
            LinearLayout ly= (LinearLayout) getChildAt(i);
            EditText et= ly.findViewById(R.id.et);
            et.addTextChangedListener(t);

            et.setOnKeyListener(onKeyListener);

        }

    }


    /**
     * Scans from the last cell backwards and focuses the last one holding exactly one character,
     * with the cursor after it. Cells with more or fewer characters are skipped, and if none
     * match, focus stays where it is.
     */
    private void backFocus(){

        for(int i=getChildCount()-1;i>=0;i--){
            LinearLayout ly= (LinearLayout) getChildAt(i);
            EditText et= ly.findViewById(R.id.et);
            if(et.getText().length()==1){
                et.requestFocus();
                et.setSelection(1);
                return;
            }

        }

    }


    /**
     * Whitespace-only cells count as empty because the text is trimmed; when all cells are filled,
     * focus is left unchanged.
     */
    private void focus(){

        for(int i=0;i<getChildCount();i++){
            LinearLayout ly= (LinearLayout) getChildAt(i);
            EditText et= ly.findViewById(R.id.et);
           if(et.getText().toString().trim().length()<1){
                et.requestFocus();
                break;
            }
        }
    }
}
