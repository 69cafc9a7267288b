/*
 * Shows a popup grid of the twenty emoji images. Tapping one puts its token into the given
 * EditText at the cursor, already turned into an image by toSpannable. toSpannable is static, so
 * any text that holds tokens can be displayed the same way. The token number is the grid position
 * plus one, and toSpannable maps it back by subtracting one, so the grid and the parser both
 * depend on the order of EMOJIS.
 */
package com.belnemex.hnzyydx.schoolbbs.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情面板: 点击一个表情, 在输入框的光标处插入它的标记"[$ee_N$]", 显示为表情图片
 */
public class SmilePicker extends PopupWindow {

    /**
     * Group 1 captures the digits between the token delimiters, so "[$ee_12$]" yields "12".
     */
    private static final Pattern TOKEN = Pattern.compile("\\[\\$ee_(\\d+)\\$\\]");
    /**
     * Index i holds the image for token i+1. Adding entries here or reordering them changes which
     * image every existing token shows.
     */
    private static final int[] EMOJIS = {R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4,
            R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
            R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
            R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20};

    public SmilePicker(final Context context, final EditText editText) {
        GridView grid = new GridView(context);
        // Seven columns for twenty items give three rows, and the last row holds six images.
        grid.setNumColumns(7);
        grid.setBackgroundColor(0xfff5f5f5);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EMOJIS.length;
            }

            @Override
            public Object getItem(int position) {
                return EMOJIS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because this adapter only ever hands out ImageViews, so a
                // recycled view is always one.
                ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
                // The 8dp padding is converted to pixels: at density 2.0 it becomes 16px on each
                // side.
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                image.setPadding(padding, padding, padding, padding);
                image.setImageResource(EMOJIS[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart and getSelectionEnd return -1 when the field has no cursor, so
                // clamping to 0 inserts at the start instead of failing.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                // A backward selection has start after end, and min/max put them in order. A
                // selected range is overwritten by the emoji, while an empty range simply inserts
                // it.
                editText.getText().replace(Math.min(start, end), Math.max(start, end),
                        toSpannable(context, "[$ee_" + (position + 1) + "$]"));
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets the popup close on a touch
        // outside it. Colour 0 is fully transparent, so only the grid's own grey shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 把文字中的表情标记显示为表情图片 */
    public static Spannable toSpannable(Context context, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // Inline images are 20dp square, for example 60px at density 3.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // Numbers outside 1..20, such as "[$ee_0$]" or "[$ee_25$]", stay as plain text.
            if (index >= 1 && index <= EMOJIS.length) {
                Drawable drawable = context.getResources().getDrawable(EMOJIS[index - 1]);
                // ImageSpan draws the drawable at its bounds, so without setBounds the image would
                // have no size.
                drawable.setBounds(0, 0, size, size);
                // The span covers the whole token, so the underlying string still holds the token
                // text while the screen shows the picture.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
