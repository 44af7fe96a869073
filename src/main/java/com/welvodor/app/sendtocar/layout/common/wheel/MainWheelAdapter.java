/*
 * A wheel adapter over styled text items that styles each item view by comparing its index with a
 * selected value. getItem stores the index being built in currentItem just before calling the base
 * class. Both configure methods read that field, so its value is only meaningful while that call
 * is in progress. setCurruntValue moves the highlight, which takes effect as items are next built.
 */
package com.welvodor.app.sendtocar.layout.common.wheel;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.wheelviewadapter.ArrayWheelAdapter;

public class MainWheelAdapter extends ArrayWheelAdapter<Spanned>{
    public enum WheelType {dict, channel}

    /**
     * currentItem is the index of the item currently being styled, written by getItem.
     */
    int currentItem;
    int currentValue;
    WheelType wheelType;
    float density;

    public MainWheelAdapter(Context context, Spanned[] items, int current, WheelType wheelType){
        super(context, items);
        this.currentValue = current;
        this.wheelType = wheelType;
    }

    @Override
    protected void configureResourceTextView(TextView view) {
        super.configureTextView(view);
        view.setGravity(Gravity.CENTER);
        view.setHeight(DpToPixel(30));
        // The selected item is 17 sp. The dict type draws it in black and every other type in
        // 0xFF282828.
        if(currentItem == currentValue) {
            if(wheelType == WheelType.dict){
                changeColor(view);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
            else if(wheelType == WheelType.channel){
                view.setTextColor(0xFF282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            }else{
                view.setTextColor(0xFF282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        } else {
            // Items after the selected one sit at the bottom of their row and items before it are
            // centred; both are 13 sp.
            if (currentItem > currentValue) {
                view.setTextColor(0xFF282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
               view.setTextColor(0x7F282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                view.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setGravity(Gravity.CENTER);
        // Rows here are 40 dp, against 30 dp in the resource variant.
        view.setHeight(DpToPixel(40));
        if(currentItem == currentValue) {
            if(wheelType == WheelType.dict){
                changeColor(view);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
            else if(wheelType == WheelType.channel){
                view.setTextColor(0xFF282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }else{
                view.setTextColor(0xFF282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        } else {
            if (currentItem > currentValue) {
                // Alpha 0x7F is roughly half opacity, so every unselected item here is dimmed,
                // whichever side of the selection it falls on.
                view.setTextColor(0x7F282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
               view.setTextColor(0x7F282828);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                view.setGravity(Gravity.CENTER);
                if (wheelType == WheelType.dict) {

                }
                else if (wheelType == WheelType.channel) {

                }
            }
        }
    }
    private int DpToPixel(float dp)
    {
        // The result is truncated: for example, 30 dp at density 2.75 gives 82.5, stored as 82 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    private int SpToPixel(float sp)
    {
        return (int) (context.getResources().getDisplayMetrics().scaledDensity * sp);
    }

    private void changeColor(TextView view){
        view.setTextColor(Color.BLACK);

    }
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The index is stored before super.getItem so that the configure methods can see which
        // index they are styling.
        this.currentItem = index;
        return super.getItem(index, cachedView, parent);
    }
    public void setCurruntValue(int value){
        this.currentValue = value;
    }

}
