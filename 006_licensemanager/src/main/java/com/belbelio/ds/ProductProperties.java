package com.belbelio.ds;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Properties of the running Eclipse product.
 */
public final class ProductProperties {

    private ProductProperties() {
    }

    /**
     * @return the name of the running product, or the given default when there is none
     */
    public static String getName(String defaultName) {
        IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
        return product != null && product.getName() != null ? product.getName() : defaultName;
    }
}
