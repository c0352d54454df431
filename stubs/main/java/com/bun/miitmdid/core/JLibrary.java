// Stand-in for the device identifier service's loader (com.bun.*): there is no native part to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
