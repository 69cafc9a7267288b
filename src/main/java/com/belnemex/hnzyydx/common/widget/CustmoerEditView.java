/*
 * Builds a horizontal row in code from XML attributes: a name label on the left and a value view
 * that fills the rest of the row. The value is an EditText when showFlag is set and a TextView
 * otherwise. canSelector adds a right arrow and forwards clicks on the value to the row's own
 * click listener. Callers read and write the value through setAttrValueText and getAttrValue.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 一行"名称: 值". 属性: attrName名称, attrValue值, canSelector值由点击选择(显示箭头),
 * showFlag值可编辑; 两者都没有时只显示.
 */
public class CustmoerEditView extends LinearLayout {

    private final TextView mNameView;
    private final TextView mValueView;

    public CustmoerEditView(Context context) {
        this(context, null);
    }

    public CustmoerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 12dp on the sides and 6dp above and below; at density 2 that is 24 and 12
        // pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customer_edit);
        boolean selectable = a.getBoolean(R.styleable.customer_edit_canSelector, false);
        boolean editable = a.getBoolean(R.styleable.customer_edit_showFlag, false);
        mNameView = new TextView(context);
        mNameView.setText(a.getString(R.styleable.customer_edit_attrName));
        // The choice is fixed at construction; EditText is a TextView, so the rest of the class
        // treats both the same way.
        mValueView = editable ? new EditText(context) : new TextView(context);
        mValueView.setText(a.getString(R.styleable.customer_edit_attrValue));
        // The TypedArray is recycled only after the last attribute has been read from it.
        a.recycle();
        mValueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (selectable) {
            mValueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
            setClickable(true);
        }
        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the value view all the width that the name leaves.
        addView(mValueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (selectable) {
            // A listener makes the value view take its own clicks, which would otherwise go to the
            // row, so each click is handed to the row's performClick and runs whatever listener
            // the row has.
            mValueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
    }

    public void setAttrValueText(String value) {
        mValueView.setText(value);
    }

    public String getAttrValue() {
        return mValueView.getText().toString();
    }
}
