package com.revenuecat.purchases.ui.revenuecatui.customercenter.actions

/**
 * An action that a customer-center view hands to its handler.
 */
internal interface CustomerCenterAction
