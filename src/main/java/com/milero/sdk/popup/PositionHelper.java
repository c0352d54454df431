/*
 * Moves a floating window vertically so it stays clear of a cutout area on the side it sits on.
 * findSafeRect uses layoutParams.x to pick the left or right half of the screen. It looks for a
 * rect only when that side's inset is positive, and returns the last matching rect from the
 * Insets. computeYOffset compares the current y with that rect's top and bottom, and moves the
 * window above or below the rect when they overlap. Debug logging depends on a flag read once when
 * the class loads.
 */
package com.milero.sdk.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.WindowManager;

import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.helper.ScreenUtil;

import java.util.List;

public class PositionHelper {

    private static final String TAG = "PositionHelper";

    public static boolean debugEnabled = UrlConfig.isDebug();

    public static int getScreenWidth(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        return ScreenUtil.getScreenWidth((Activity) context);
    }

    //让悬浮球的纵向位置避开刘海区域
    public static int computeYOffset(Context context, WindowManager.LayoutParams floatLayoutParams, PositionHelper.Insets insets) {
        // With no insets, or no rect on this side, the current y is returned unchanged.
        if (insets == null) {
            return floatLayoutParams.y;
        }
        Rect safeRect = findSafeRect(context, insets, floatLayoutParams);
        if (safeRect == null) {
            return floatLayoutParams.y;
        }
        int offset = insets.getOffset();
        int screenHeight = ScreenUtil.getScreenHeight((Activity) context);
        int yOffset = floatLayoutParams.y;
        int yOfSafeTop = safeRect.top;
        int yOfSafeBottom = safeRect.bottom;
        // The rect touches the top edge. If y is at or above its bottom, the window moves just
        // below it: with the rect spanning 0 to 80, y 50 becomes 80 and y 120 stays 120.
        if (yOfSafeTop <= 0) {
            if (yOffset <= yOfSafeBottom) {
                return yOfSafeBottom;
            }
        } else if (yOfSafeBottom >= screenHeight) {
            if (yOffset >= yOfSafeTop) {
                return yOfSafeTop - offset;
            }
        } else if (yOffset + offset >= yOfSafeTop && yOffset <= yOfSafeBottom) {
            if (yOffset <= screenHeight / 2 ? yOfSafeTop > offset : yOfSafeBottom >= screenHeight) {
                return yOfSafeTop - offset;
            }
            return yOfSafeBottom;
        }
        return yOffset;
    }

    public static Rect findSafeRect(Context context, PositionHelper.Insets insets, WindowManager.LayoutParams layoutParams) {
        Rect rect = null;
        if (isLeftSide(context, layoutParams.x) && insets.getLeftInset() <= 0) {
            log("悬浮球位于屏幕左边，左边无刘海");
        } else if (!isLeftSide(context, layoutParams.x) && insets.getRightInset() <= 0) {
            log("悬浮球位于屏幕右边，右边无刘海");
        } else {
            List<Rect> rects = insets.getRects();
            if (rects != null && rects.size() > 0) {
                // Matching uses left <= 0 for the left side and left >= 0 for the right, so a rect
                // with left 0 matches both; the loop keeps the last match.
                for (Rect candidate : rects) {
                    //取与悬浮球同一侧的最后一个区域
                    if ((isLeftSide(context, layoutParams.x) && candidate.left <= 0)
                            || (!isLeftSide(context, layoutParams.x) && candidate.left >= 0)) {
                        rect = candidate;
                    }
                }
            }
        }
        return rect;
    }

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static boolean isLeftSide(Context context, int x) {
        // Integer halving means an x exactly at the midpoint counts as the right side.
        return x < getScreenWidth(context) / 2;
    }

    public static class Insets {

        public List<Rect> rects;
        /**
         * Added to y for the overlap test, and subtracted from the rect's top when placing the
         * window above it.
         */
        public int offset;
        public int leftInset;
        public int rightInset;

        public Insets(List<Rect> rects, int offset, int leftInset, int rightInset) {
            this.rects = rects;
            this.offset = offset;
            this.leftInset = leftInset;
            this.rightInset = rightInset;
        }

        public int getLeftInset() {
            return leftInset;
        }

        public List<Rect> getRects() {
            return rects;
        }

        public int getRightInset() {
            return rightInset;
        }

        public int getOffset() {
            return offset;
        }
    }
}
