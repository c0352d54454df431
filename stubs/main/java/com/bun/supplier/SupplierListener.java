// Stand-in for the device identifier service's supplier listener (com.bun.*).
package com.bun.supplier;

public interface SupplierListener {
}
