/*
 * Carries an optional discount amount and an optional percentage discount for display, built from
 * native code through a static factory that shrinking keeps.
 */
package com.jalderix.nitro.iap

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class NitroDiscountDisplayInfoAndroid (

  @Keep
  @DoNotStrip
  val discountAmount: NitroDiscountAmountAndroid?,

  @Keep
  @DoNotStrip
  val percentageDiscount: Double?
) {
  private companion object {
    /**
     * JvmStatic exposes this private factory as a static method, so native code can call it
     * without an instance.
     */
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(discountAmount: NitroDiscountAmountAndroid?, percentageDiscount: Double?): NitroDiscountDisplayInfoAndroid {
      return NitroDiscountDisplayInfoAndroid(discountAmount, percentageDiscount)
    }
  }
}
