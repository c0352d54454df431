// Stand-in for the device identifier service's vendor supplier interface (com.bun.*), which
// com.bun.miitmdid.c.d.a implements.
package com.bun.supplier;

public interface InnerIdSupplier {
    void a(SupplierListener listener);

    boolean a();

    String getAAID();

    String getOAID();

    String getUDID();

    String getVAID();

    boolean isSupported();

    void shutDown();
}
