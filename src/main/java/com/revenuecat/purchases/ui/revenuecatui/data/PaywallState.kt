package com.revenuecat.purchases.ui.revenuecatui.data

import com.revenuecat.purchases.Package
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle

internal sealed interface PaywallState {
    sealed interface Loaded : PaywallState {
        // What LoadedPaywallComponents draws, and the package selected by default.
        class Components(
            val stack: StackComponentStyle,
            val background: ColorScheme,
            val selectedPackage: Package?,
        ) : Loaded
    }
}

// The UI's purchases dependency; the components paywall calls none of its members.
internal interface PurchasesType

// The previews' stand-in for PurchasesType.
internal class MockPurchasesType : PurchasesType
