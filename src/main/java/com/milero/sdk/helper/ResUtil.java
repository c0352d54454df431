/*
 * Resolves resource ids at run time from a name and a type through Resources.getIdentifier,
 * searching the context's own package. Each public method passes a fixed type string to find.
 * Paired methods such as getLayout and getLayoutId return the same id.
 */
package com.milero.sdk.helper;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResUtil {
    private static int find(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so a missing
        // drawable yields 0 rather than an exception; callers must check for 0 before use.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getStyle(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getColorId(Context context, String name) {
        return find(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return find(context, name, "anim");
    }

    public static int getAttrId(Context context, String name) {
        return find(context, name, "attr");
    }
}
