/*
 * Carries an external transaction token and product identifiers across the native boundary, and
 * native code builds it through the private static fromCpp factory. The generated equals compares
 * products by array reference, not by contents.
 */
package com.jalderix.nitro.iap

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class UserChoiceBillingDetails(
  @DoNotStrip
  @Keep
  val externalTransactionToken: String,
  @DoNotStrip
  @Keep
  val products: Array<String>
) {
  private companion object {
    /**
     * Factory used by native code to create instances.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(externalTransactionToken: String, products: Array<String>): UserChoiceBillingDetails {
      return UserChoiceBillingDetails(externalTransactionToken, products)
    }
  }
}
