// Stand-in for the device identifier service's id supplier (com.bun.*).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
