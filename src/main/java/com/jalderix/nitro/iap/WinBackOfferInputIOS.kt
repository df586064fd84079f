package com.jalderix.nitro.iap

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * The annotations keep this class and its factory from being stripped or renamed, because native
 * code calls them.
 */
@Keep
@DoNotStrip
data class WinBackOfferInputIOS(
  /**
   * The identifier of the subscription offer.
   */
  @DoNotStrip
  @Keep
  val offerId: String
) {
  private companion object {
    /**
     * Factory used by native code to create instances.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(offerId: String): WinBackOfferInputIOS {
      return WinBackOfferInputIOS(offerId)
    }
  }
}
