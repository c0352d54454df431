/*
 * Implements the InnerIdSupplier contract: getters for AAID, OAID, UDID and VAID, plus support,
 * listener, status and shutdown calls. All of these are declared native, so their bodies are bound
 * through JNI at runtime. On the Java side the class holds only state: the Context passed to the
 * constructor, three strings that start empty, a flag that starts false, and a listener that
 * starts null.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

@Keep
public class a implements InnerIdSupplier {
    @Keep
    private Context a;
    @Keep
    private String b = "";
    @Keep
    private String c = "";
    @Keep
    private String d = "";
    @Keep
    private boolean e = false;
    @Keep
    private SupplierListener f;

    @Keep
    public a(Context context) {
        // Stores the Context exactly as given; no application-context conversion happens here.
        a = context;
    }

    /**
     * These static native helpers take the supplier instance as an explicit first argument instead
     * of using this.
     */
    @Keep
    static native Context access$1300(a supplier);

    @Keep
    static native String access$2100(a supplier, String value);

    @Keep
    static native void access$2300(a supplier);

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native void a(SupplierListener supplierListener);

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native boolean a();

    @Keep
    private native void b();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native String getAAID();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native String getOAID();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native String getUDID();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native String getVAID();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native boolean isSupported();

    @Override // com.bun.supplier.InnerIdSupplier
    @Keep
    public native void shutDown();
}
