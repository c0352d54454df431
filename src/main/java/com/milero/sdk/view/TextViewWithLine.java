/*
 * Compound view that inflates a layout holding a text view and a line view and adds it to this
 * FrameLayout. It then styles both from XML attributes whose ids are looked up by name at runtime.
 * The constructor inflates first, so applyAttributes can reach textView and line. It reads text,
 * textColor, textSize, lineSize and linePaddingTop, gives the colour to both the text and the
 * line, and passes the line values to setLineLayout. A zero for any numeric attribute counts as
 * unset, so the layout's own value stays.
 */
package com.milero.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.sdk.helper.ResUtil;

/**
 *  一个文字带横线的组合体
 */

public class TextViewWithLine extends FrameLayout {
    public TextView textView;
    public View line;


    public TextViewWithLine(Context context) {
        this(context, null);
    }

    public TextViewWithLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributes(context, attrs);
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent and then added, so the layout_ attributes on the inflated root
        // are not applied.
        View view = inflater.inflate(ResUtil.getLayoutId(getContext(), "ppa_text_view"), null);
        textView = view.findViewById(ResUtil.getId(getContext(), "tv_content"));
        line = view.findViewById(ResUtil.getId(getContext(), "v_line"));
        addView(view);
    }

    /**
     * Zero leaves a value unchanged. For example, lineSize 2 with linePaddingTop 0 sets the height
     * to 2 px and keeps the layout's topMargin.
     */
    public final void setLineLayout(int lineSize, int linePaddingTop) {
        if(lineSize == 0 && linePaddingTop == 0){
            return;
        }
        // The line must be a direct child of a LinearLayout in the inflated layout, or this cast
        // fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
        if (lineSize != 0) {
            // Both values are already in pixels, as the attributes give them.
            params.height = lineSize;
        }
        if(linePaddingTop != 0){
            params.topMargin = linePaddingTop;
        }
        line.setLayoutParams(params);

    }

    public final void applyAttributes(Context context, AttributeSet attrs) {

        // Each attribute is read at index 0 of its own one-element TypedArray.
        int[] textAttrs = this.resolveAttrIds("text");
        int[] textColorAttrs = this.resolveAttrIds("textColor");
        int[] textSizeAttrs = this.resolveAttrIds("textSize");
        int[] lineSizeAttrs = this.resolveAttrIds("lineSize");
        int[] linePaddingTopAttrs = this.resolveAttrIds("linePaddingTop");

        // Every TypedArray obtained here is recycled below, before any value is applied.
        TypedArray textValues = context.obtainStyledAttributes(attrs, textAttrs);
        TypedArray textColorValues = context.obtainStyledAttributes(attrs, textColorAttrs);
        TypedArray textSizeValues = context.obtainStyledAttributes(attrs, textSizeAttrs);
        TypedArray lineSizeValues = context.obtainStyledAttributes(attrs,lineSizeAttrs);
        TypedArray linePaddingTopValues = context.obtainStyledAttributes(attrs, linePaddingTopAttrs);

        String content = textValues.getString(0);
        // A colour of 0, which is fully transparent black, reads the same as a missing attribute
        // and is ignored.
        int textColor = textColorValues.getColor(0, 0);
        // getDimensionPixelOffset truncates to whole pixels, so 14.7 px becomes 14.
        int textSize = textSizeValues.getDimensionPixelOffset(0, 0);
        int lineSize = lineSizeValues.getDimensionPixelOffset(0, 0);
        int linePaddingTop = linePaddingTopValues.getDimensionPixelOffset(0, 0);

        textColorValues.recycle();
        textValues.recycle();
        textSizeValues.recycle();
        lineSizeValues.recycle();
        linePaddingTopValues.recycle();

        if(textSize != 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if(textColor != 0) {
            textView.setTextColor(textColor);
            line.setBackgroundColor(textColor);
        }

        // A missing text attribute gives null, which the TextView shows as empty text.
        textView.setText(content);
        setLineLayout(lineSize, linePaddingTop);
    }

    public final int[] resolveAttrIds(String... names) {
        int[] ids = new int[names.length];
        for(int i = 0; i < names.length; ++i) {
            ids[i] = ResUtil.getAttrId(this.getContext(), names[i]);
        }
        return ids;
    }
}
