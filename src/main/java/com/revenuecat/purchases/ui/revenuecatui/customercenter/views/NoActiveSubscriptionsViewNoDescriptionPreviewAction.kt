/*
 * One shared, stateless handler that receives every customer center action and drops it.
 */
package com.revenuecat.purchases.ui.revenuecatui.customercenter.views

import com.revenuecat.purchases.ui.revenuecatui.customercenter.actions.CustomerCenterAction

/**
 * As the function type itself, it fits any action callback parameter.
 */
internal object NoActiveSubscriptionsViewNoDescriptionPreviewAction : (CustomerCenterAction) -> Unit {
    // Previews ignore actions.
    override fun invoke(action: CustomerCenterAction) { }
}
