// Stand-in for a Nitro IAP struct (not served): a discount amount, named as a field type only.
package com.jalderix.nitro.iap;

public final class NitroDiscountAmountAndroid {
}
