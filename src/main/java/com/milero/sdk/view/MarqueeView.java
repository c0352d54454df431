/*
 * Draws one line of anti-aliased white 14 dp text at the view's left edge. The view starts
 * invisible and is one text line tall plus vertical padding. setText measures the text plus 10 px
 * of padding and sets the negative of that width as the right margin of its FrameLayout params.
 * This lets the view reach past its parent's right side.
 */
package com.milero.sdk.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.milero.sdk.helper.DensityUtil;
import com.milero.sdk.helper.LogUtil;

/**
 * 广告赛跑条
 */

public class MarqueeView extends View {


    public TextPaint paint;
    public String text;
    public float textWidth;

    public int screenWidth = 0;

    public interface CompleteListener {
    }

    public int textPadding;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // The screen width is read once here and is only used for logging in onDraw.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        paint = new TextPaint();
        paint.setAntiAlias(true);
        int textSize = DensityUtil.dpToPx(14, this);
        textPadding = 10;
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(0, 0, 0, 0);
        setVisibility(INVISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setText, or when the text is empty.
        if (TextUtils.isEmpty(text) || textWidth == 0) {
            return;
        }
        LogUtil.log("screenWidth = " + screenWidth);
        // The baseline sits at the top padding minus ascent; ascent is negative, so the tops of
        // the glyphs line up with the padding.
        canvas.drawText(text, 0, getPaddingTop() - paint.ascent(), paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is descent minus ascent plus top and bottom padding, and the width is the
        // size the parent offers.
        int desiredHeight = (int) (paint.descent() - paint.ascent()) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
    }

    public void setCompleteListener(CompleteListener completeListener) {

    }

    public void setText(String text) {
        this.text = text;
        textWidth = paint.measureText(text) + textPadding;
        // The view must already have FrameLayout.LayoutParams, so it must sit inside a
        // FrameLayout. For example, text measuring 200 px gives a textWidth of 210 and a
        // rightMargin of -210.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.rightMargin = -(int) textWidth;
        setLayoutParams(params);
        invalidate();

    }
}
