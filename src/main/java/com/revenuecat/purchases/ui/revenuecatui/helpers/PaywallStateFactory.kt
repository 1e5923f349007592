package com.revenuecat.purchases.ui.revenuecatui.helpers

import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.ui.revenuecatui.components.PaywallComponentsValidated
import com.revenuecat.purchases.ui.revenuecatui.data.PaywallState
import com.revenuecat.purchases.ui.revenuecatui.data.PurchasesType
import java.util.Date

// The storefront, date and purchases are not used by the components drawn here.
@Suppress("UnusedReceiverParameter", "UNUSED_PARAMETER")
internal fun Offering.toComponentsPaywallState(
    validated: PaywallComponentsValidated,
    storefrontCountryCode: String?,
    dateProvider: () -> Date,
    purchases: PurchasesType,
): PaywallState.Loaded.Components =
    PaywallState.Loaded.Components(validated.stack, validated.background, validated.selectedPackage)
