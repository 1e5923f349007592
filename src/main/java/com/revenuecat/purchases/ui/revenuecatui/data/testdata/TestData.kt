/*
 * Fixed test values; the monthly package carries a display-string price.
 */
package com.revenuecat.purchases.ui.revenuecatui.data.testdata

import com.revenuecat.purchases.Package

internal object TestData {
    object Packages {
        val monthly = Package(identifier = "monthly", price = "$7.99")
    }
}
