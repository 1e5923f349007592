package com.revenuecat.purchases.ui.revenuecatui.components.style

import com.revenuecat.purchases.paywalls.components.ImageComponent
import com.revenuecat.purchases.paywalls.components.StackComponent
import com.revenuecat.purchases.paywalls.components.TextComponent

// A paywall component as it is drawn: its children resolved and its text localized.
internal sealed interface ComponentStyle

// windowInsetsRoot set to true makes this stack, as the root of a paywall with no hero, pass the
// window insets to its children.
internal data class StackComponentStyle(
    val children: List<ComponentStyle>,
    val component: StackComponent,
    val isPurchaseButton: Boolean = false,
    val windowInsetsRoot: Boolean? = null,
) : ComponentStyle {
    val visible: Boolean get() = component.visible != false
}

internal data class TextComponentStyle(val text: String, val component: TextComponent) : ComponentStyle

internal data class ImageComponentStyle(val component: ImageComponent) : ComponentStyle
