/*
 * Converts an offering's components paywall into the style tree that the renderer draws. A
 * recursive walk resolves each text against the default locale, resolves package components to the
 * offering's packages and flags purchase-button stacks. Any failed lookup throws, and the throw is
 * caught into an error result. The walk also records the package selected by default.
 */
package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.UiConfig
import com.revenuecat.purchases.paywalls.components.ImageComponent
import com.revenuecat.purchases.paywalls.components.PackageComponent
import com.revenuecat.purchases.paywalls.components.PaywallComponent
import com.revenuecat.purchases.paywalls.components.PurchaseButtonComponent
import com.revenuecat.purchases.paywalls.components.StackComponent
import com.revenuecat.purchases.paywalls.components.TextComponent
import com.revenuecat.purchases.paywalls.components.common.Background
import com.revenuecat.purchases.paywalls.components.common.LocalizationData
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import com.revenuecat.purchases.ui.revenuecatui.components.style.ComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.ImageComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.TextComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.helpers.Result

// A paywall's components as styles, with the default locale's texts, and the package selected by default.
internal class PaywallComponentsValidated(
    val stack: StackComponentStyle,
    val background: ColorScheme,
    val selectedPackage: Package?,
)

internal fun previewUiConfig(): UiConfig = UiConfig()

/**
 * Null when the offering has no paywall components. Otherwise a failure for the first text whose key
 * the default locale lacks or the first package component whose package the offering lacks, else the
 * validated components. `{{ product.price }}` in a text takes the price of the package it sits in.
 */
internal fun Offering.validatePaywallComponentsDataOrNullForPreviews(): Result<PaywallComponentsValidated, Throwable>? {
    /**
     * An offering without paywall components is not an error: the caller gets null.
     */
    val data = paywallComponents?.data ?: return null
    /**
     * A missing locale gives an empty map, so any text component then fails its lookup.
     */
    val texts = data.componentsLocalizations[data.defaultLocaleIdentifier].orEmpty()
    var selectedPackage: Package? = null

    /**
     * rcPackage is the enclosing package, passed down so that texts can show its price; a nested
     * package replaces it. Only the purchase button's own stack is flagged, since its children
     * take the default false.
     */
    fun style(component: PaywallComponent, rcPackage: Package?, isPurchaseButton: Boolean = false): ComponentStyle =
        when (component) {
            is StackComponent ->
                StackComponentStyle(component.components.map { style(it, rcPackage) }, component, isPurchaseButton)
            is TextComponent -> {
                val text = (texts[component.text] as? LocalizationData.Text)?.value
                    ?: error("No '${component.text.value}' text in locale ${data.defaultLocaleIdentifier.value}")
                // Outside any package the text stays as written. Inside the monthly test package,
                // 'Only {{ product.price }}' becomes 'Only $7.99'.
                TextComponentStyle(rcPackage?.let { text.replace("{{ product.price }}", it.price) } ?: text, component)
            }
            is ImageComponent -> ImageComponentStyle(component)
            is PackageComponent -> {
                val componentPackage = availablePackages.find { it.identifier == component.packageId }
                    ?: error("Offering $identifier has no package '${component.packageId}'")
                // The walk is depth-first and in order, so when several packages are selected by
                // default, the last one visited wins.
                if (component.isSelectedByDefault) selectedPackage = componentPackage
                style(component.stack, componentPackage)
            }
            is PurchaseButtonComponent -> style(component.stack, rcPackage, isPurchaseButton = true)
        }

    val config = data.componentsConfig.base
    return try {
        // Conversion starts at the base config's root with no enclosing package.
        val stack = style(config.stack, null) as StackComponentStyle
        Result.Success(PaywallComponentsValidated(stack, (config.background as Background.Color).value, selectedPackage))
    } catch (e: IllegalStateException) {
        // error() throws IllegalStateException, so the first missing text or package ends the walk
        // here.
        Result.Error(e)
    }
}
