// Stand-in for the core purchases SDK (a billing service): plain offering data.
package com.revenuecat.purchases

import com.revenuecat.purchases.paywalls.components.common.PaywallComponentsData

data class Offering(
    val identifier: String,
    val serverDescription: String,
    val metadata: Map<String, Any>,
    val availablePackages: List<Package>,
    val paywallComponents: PaywallComponents? = null,
) {
    data class PaywallComponents(val uiConfig: UiConfig, val data: PaywallComponentsData)
}

data class Package(val identifier: String, val price: String)

class UiConfig
