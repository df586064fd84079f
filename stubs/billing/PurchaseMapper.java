// Stand-in for OpenIAP's purchase mapping (not served): one immutable purchase record per purchase.
package billing;

import com.android.billingclient.api.Purchase;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PurchaseMapper {
    private PurchaseMapper() {
    }

    public static Object toRecord(Purchase purchase, String productType, Object extra) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("productIds", purchase.getProducts());
        record.put("purchaseToken", purchase.getPurchaseToken());
        record.put("orderId", purchase.getOrderId());
        record.put("purchaseTime", purchase.getPurchaseTime());
        record.put("purchaseState", purchase.getPurchaseState());
        record.put("acknowledged", purchase.isAcknowledged());
        record.put("type", productType);
        return Collections.unmodifiableMap(record);
    }
}
