/*
 * Shows a 48dp draggable ImageView as its own application-type window, added through the
 * activity's WindowManager. Top-left gravity makes params.x and params.y pixel offsets from the
 * top-left corner. attach adds the window once and shows it, show and hide only toggle visibility,
 * and remove detaches it; the attached flag keeps addView and removeViewImmediate from running
 * twice. The inner touch listener moves the window while dragging. On release it snaps x to an
 * edge and asks PositionHelper for y, passing the cutout from readInsets; a tap opens FloatMenu on
 * the ball's side instead.
 */
package com.milero.sdk.floatview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import com.milero.sdk.config.DialogStyle;
import com.milero.sdk.floatwindow.FloatMenu;
import com.milero.sdk.helper.ResUtil;
import com.milero.sdk.helper.ScreenUtil;
import com.milero.sdk.popup.PositionHelper;

/**
 * The floating ball: an application window on the activity's token. A tap opens FloatMenu; a drag
 * moves it, and on release it snaps to the nearer side.
 */
public class MyFloatView {
    public Activity activity;
    public WindowManager windowManager;
    public WindowManager.LayoutParams params;
    public ImageView view;
    /**
     * Tracks whether this object added the view to the window manager; isAttachedToWindow reports
     * this flag, not the view's own state.
     */
    public boolean attached = false;

    /**
     * @param tag kept as the view's tag
     */
    public MyFloatView(Activity activity, int x, int y, Object tag) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        view = new ImageView(activity);
        view.setImageResource(ResUtil.getDrawable(activity, DialogStyle.floatStyle));
        view.setTag(tag);
        view.setOnTouchListener(new BallTouchListener());
        int size = ScreenUtil.dpToPx(activity, 48);
        // FLAG_NOT_FOCUSABLE keeps key input focus with the activity's window, and TRANSLUCENT
        // lets the image's transparent pixels show through.
        params = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
    }

    public void attach() {
        if (!attached) {
            windowManager.addView(view, params);
            attached = true;
        }
        // Runs even when the view is already attached, so attach also undoes an earlier hide.
        show();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void remove() {
        if (attached) {
            windowManager.removeViewImmediate(view);
            attached = false;
        }
    }

    public boolean isAttachedToWindow() {
        return attached;
    }

    public boolean isLeft() {
        // Judges the side by the ball's horizontal centre: x 100 with width 144 passes 172.
        return PositionHelper.isLeftSide(activity, params.x + params.width / 2);
    }

    /**
     * The display cutout on API 28+, else null.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public PositionHelper.Insets readInsets() {
        // DisplayCutout exists only from API 28, so older devices get null and PositionHelper
        // receives no insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // getRootWindowInsets returns null while the decor view is not attached, which also yields
        // null here.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        return new PositionHelper.Insets(cutout.getBoundingRects(), params.height, cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
    }

    public class BallTouchListener implements View.OnTouchListener {
        public float downX, downY;
        public int startX, startY;
        public boolean dragging;
        /**
         * The slop is read once, when the listener is created with the activity's context.
         */
        public int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The press position is saved so each move sets an absolute offset from it
                    // instead of adding up per-event deltas.
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Motion within the slop still counts as a tap. With a slop of 24px, dx 10 and
                    // dy 10 give about 14.1, so no drag starts. Once set, dragging stays true
                    // until the next ACTION_DOWN.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(view, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Left snaps to x 0. Right snaps to screen width minus ball width, e.g.
                        // 1080 - 144 = 936.
                        params.x = isLeft() ? 0 : ScreenUtil.getScreenWidth(activity) - params.width;
                        params.y = PositionHelper.computeYOffset(activity, params, readInsets());
                        windowManager.updateViewLayout(view, params);
                    } else {
                        FloatMenu.show(activity, isLeft());
                    }
                    break;
            }
            // Consuming every event, including DOWN, is what makes the following MOVE and UP
            // events arrive here.
            return true;
        }
    }
}
