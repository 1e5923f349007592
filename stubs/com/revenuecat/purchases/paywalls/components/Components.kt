// Stand-in for the core purchases SDK (a billing service): plain paywall data.
package com.revenuecat.purchases.paywalls.components

import com.revenuecat.purchases.paywalls.components.common.ComponentOverride
import com.revenuecat.purchases.paywalls.components.common.LocalizationKey
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import com.revenuecat.purchases.paywalls.components.properties.Dimension
import com.revenuecat.purchases.paywalls.components.properties.FitMode
import com.revenuecat.purchases.paywalls.components.properties.FlexDistribution
import com.revenuecat.purchases.paywalls.components.properties.FontWeight
import com.revenuecat.purchases.paywalls.components.properties.HorizontalAlignment
import com.revenuecat.purchases.paywalls.components.properties.Padding
import com.revenuecat.purchases.paywalls.components.properties.Size
import com.revenuecat.purchases.paywalls.components.properties.SizeConstraint
import com.revenuecat.purchases.paywalls.components.properties.ThemeImageUrls

/**
 * Plain data classes describe a paywall's component tree: a StackComponent nests further
 * PaywallComponents, and PackageComponent and PurchaseButtonComponent each wrap one
 * StackComponent. Stacks and texts left at their defaults fill the width and fit their content's
 * height.
 */
sealed interface PaywallComponent

data class StackComponent(
    val components: List<PaywallComponent>,
    val visible: Boolean? = null,
    val dimension: Dimension = Dimension.Vertical(HorizontalAlignment.CENTER, FlexDistribution.START),
    val size: Size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fit()),
    val spacing: Float? = null,
    val backgroundColor: ColorScheme? = null,
    val padding: Padding = Padding(),
    val overrides: List<ComponentOverride> = emptyList(),
) : PaywallComponent

data class PartialStackComponent(val visible: Boolean? = null, val dimension: Dimension? = null)

data class TextComponent(
    val text: LocalizationKey,
    val color: ColorScheme,
    val fontSize: UInt = 15u,
    val fontWeight: FontWeight = FontWeight.REGULAR,
    val horizontalAlignment: HorizontalAlignment = HorizontalAlignment.CENTER,
    val size: Size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fit()),
    val padding: Padding = Padding(),
) : PaywallComponent

data class ImageComponent(val source: ThemeImageUrls, val size: Size, val fitMode: FitMode) : PaywallComponent

data class PackageComponent(
    val packageId: String,
    val isSelectedByDefault: Boolean,
    val stack: StackComponent,
) : PaywallComponent

data class PurchaseButtonComponent(val stack: StackComponent) : PaywallComponent
