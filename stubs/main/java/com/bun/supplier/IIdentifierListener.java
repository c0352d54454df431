// Stand-in for the device identifier service's result listener (com.bun.*).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
