/*
 * Holds one owned sku and the purchase JSON it came with; toString prints that whole JSON.
 */
package billing;

/**
 * One owned product, as the billing library reported it with a verified signature.
 */
public class Purchase {
    public String sku;
    public String originalJson;

    public Purchase(String sku, String originalJson) {
        this.sku = sku;
        this.originalJson = originalJson;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
