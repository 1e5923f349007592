// Stand-in for the core purchases SDK (a billing service): plain paywall data.
package com.revenuecat.purchases.paywalls.components.common

import com.revenuecat.purchases.paywalls.components.PartialStackComponent
import com.revenuecat.purchases.paywalls.components.StackComponent
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import java.net.URL

/**
 * Plain data classes hold a paywall's config: PaywallComponentsData carries the base root stack
 * and background, and text by LocaleId and then LocalizationKey.
 */
sealed interface Background {
    data class Color(val value: ColorScheme) : Background
}

data class ComponentOverride(val conditions: List<Condition>, val properties: PartialStackComponent) {
    sealed interface Condition {
        data class WindowWidthRule(val operator: ComparisonOperator, val dp: Double) : Condition
    }

    enum class ComparisonOperator { GREATER_THAN_OR_EQUAL }
}

data class ComponentsConfig(val base: PaywallComponentsConfig)

data class PaywallComponentsConfig(val stack: StackComponent, val background: Background)

data class PaywallComponentsData(
    val id: String,
    val templateName: String,
    val assetBaseURL: URL,
    val componentsConfig: ComponentsConfig,
    val componentsLocalizations: Map<LocaleId, Map<LocalizationKey, LocalizationData>>,
    val defaultLocaleIdentifier: LocaleId,
)

data class LocaleId(val value: String)

data class LocalizationKey(val value: String)

sealed interface LocalizationData {
    data class Text(val value: String) : LocalizationData
}
