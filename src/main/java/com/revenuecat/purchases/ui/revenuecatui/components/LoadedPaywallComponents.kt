/*
 * Turns validated paywall component styles into Compose UI. The entry point applies
 * width-dependent overrides to the whole tree and resolves the hero insets from the result. It
 * then hands the root to a recursive renderer that dispatches on style type: stacks become
 * columns, rows or layered boxes, texts become plain text, and images come from the provided image
 * loader. Small helpers at the end map the model's sizes, padding and colors.
 */
package com.revenuecat.purchases.ui.revenuecatui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight as ComposeFontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.revenuecat.purchases.paywalls.components.common.ComponentOverride
import com.revenuecat.purchases.paywalls.components.properties.ColorInfo
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import com.revenuecat.purchases.paywalls.components.properties.Dimension
import com.revenuecat.purchases.paywalls.components.properties.FontWeight
import com.revenuecat.purchases.paywalls.components.properties.HorizontalAlignment
import com.revenuecat.purchases.paywalls.components.properties.Padding
import com.revenuecat.purchases.paywalls.components.properties.Size
import com.revenuecat.purchases.paywalls.components.properties.SizeConstraint
import com.revenuecat.purchases.ui.revenuecatui.components.style.ComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.ImageComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.TextComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.data.PaywallState
import com.revenuecat.purchases.ui.revenuecatui.helpers.ImageLoader
import com.revenuecat.purchases.ui.revenuecatui.helpers.LocalImageLoader

/**
 * Draws a components paywall: the state's background and root stack, with the overrides that hold
 * for the current window width, and the window insets where the hero insets say. A purchase button
 * calls [onClick].
 */
@Composable
internal fun LoadedPaywallComponents(
    state: PaywallState.Loaded.Components,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read from the current configuration, so a width change recomposes and the overrides are
    // evaluated again; widened to Double to compare with the rules' dp values.
    val windowWidthDp = LocalConfiguration.current.screenWidthDp.toDouble()
    // Overrides are applied before the hero insets are resolved because they can change
    // visibility, and visibility decides which child the hero path follows.
    val root = remember(state, windowWidthDp) { state.stack.applyOverrides(windowWidthDp) }
    // Recomputed only when the overridden root changes.
    val heroInsets = remember(root) { root.resolveHeroInsets() }
    Box(modifier.background(state.background.toColor())) {
        // The root itself gets no insets modifier; insets are applied to children inside
        // StackView.
        ComponentView(root, heroInsets, onClick, Modifier)
    }
}

// An image loader that draws the drawable id for every request.
@Composable
internal fun previewImageLoader(@DrawableRes id: Int): ImageLoader {
    // The painter is resolved once per composition; the returned loader ignores the URL it is
    // given.
    val painter = painterResource(id)
    return { painter }
}

// The overrides whose conditions all hold apply in order, a later one winning, down the whole tree.
internal fun StackComponentStyle.applyOverrides(windowWidthDp: Double): StackComponentStyle {
    // An override with no conditions always applies, since all is true on an empty list. With a
    // window 411 dp wide, a rule of at least 600 dp fails and its override is dropped; at 1000 dp
    // the same rule holds.
    val applied = component.overrides.filter { override ->
        override.conditions.all { condition ->
            when (condition) {
                is ComponentOverride.Condition.WindowWidthRule -> when (condition.operator) {
                    // The when has no else branch, so GREATER_THAN_OR_EQUAL is the only operator;
                    // the rule holds when the window is at least condition.dp wide.
                    ComponentOverride.ComparisonOperator.GREATER_THAN_OR_EQUAL -> windowWidthDp >= condition.dp
                }
            }
        }
    }.map { it.properties }
    // Text and image children pass through unchanged, and nested stacks apply their own overrides.
    // The copy's overrides are cleared, so applying them again to the result changes nothing.
    // Example: if two overrides set visible to false and then to true, the result is visible true.
    return copy(
        children = children.map { (it as? StackComponentStyle)?.applyOverrides(windowWidthDp) ?: it },
        component = component.copy(
            visible = applied.mapNotNull { it.visible }.lastOrNull() ?: component.visible,
            dimension = applied.mapNotNull { it.dimension }.lastOrNull() ?: component.dimension,
            overrides = emptyList(),
        ),
    )
}

@Composable
private fun ComponentView(style: ComponentStyle, heroInsets: ResolvedHeroInsets, onClick: () -> Unit, modifier: Modifier) {
    // An invisible stack draws nothing, and none of its children are drawn.
    when (style) {
        is StackComponentStyle -> if (style.visible) StackView(style, heroInsets, onClick, modifier)
        is TextComponentStyle -> with(style.component) {
            // The font size is truncated to whole sp, so 17.9 becomes 17. BOLD maps to bold and
            // any other weight to normal; LEADING maps to start and any other alignment to center.
            BasicText(
                text = style.text,
                modifier = modifier.size(size).padding(padding),
                style = TextStyle(
                    color = color.toColor(),
                    fontSize = fontSize.toInt().sp,
                    fontWeight = if (fontWeight == FontWeight.BOLD) ComposeFontWeight.Bold else ComposeFontWeight.Normal,
                    textAlign = if (horizontalAlignment == HorizontalAlignment.LEADING) TextAlign.Start else TextAlign.Center,
                ),
            )
        }
        // FILL, the model's only fit mode, crops the image to its frame.
        is ImageComponentStyle -> Image(
            painter = LocalImageLoader.current(style.component.source.light.webp),
            contentDescription = null,
            modifier = modifier.size(style.component.size).semantics { role = Role.Image },
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun StackView(stack: StackComponentStyle, heroInsets: ResolvedHeroInsets, onClick: () -> Unit, modifier: Modifier) {
    val component = stack.component
    // Order matters here. The size is set first, so the click area and the background cover the
    // whole sized box. Padding comes last, so it sits inside the background.
    val stackModifier = modifier.size(component.size)
        .then(if (stack.isPurchaseButton) Modifier.clickable(onClick = onClick) else Modifier)
        .then(component.backgroundColor?.let { Modifier.background(it.toColor()) } ?: Modifier)
        .padding(component.padding)
    // A stack without spacing places its children edge to edge.
    val spacing = Arrangement.spacedBy((component.spacing ?: 0f).dp)
    // Every child but the exempt one, or else the one on the hero path, gets the window insets where
    // they apply to this stack.
    val children = @Composable {
        stack.children.forEach { child ->
            val insets = heroInsets.appliesTo(stack) && child !== (heroInsets.exemptChildFor(stack) ?: heroInsets.firstVisibleChildFor(stack))
            // safeDrawing padding keeps the child clear of the system bars and display cutouts.
            ComponentView(child, heroInsets, onClick, if (insets) Modifier.windowInsetsPadding(WindowInsets.safeDrawing) else Modifier)
        }
    }
    // TOP and TOP_LEADING are the model's only alignments for rows and layers; distribution is START.
    when (val dimension = component.dimension) {
        is Dimension.Vertical -> Column(
            stackModifier,
            spacing,
            if (dimension.alignment == HorizontalAlignment.LEADING) Alignment.Start else Alignment.CenterHorizontally,
        ) { children() }
        is Dimension.Horizontal -> Row(stackModifier, spacing, Alignment.Top) { children() }
        is Dimension.ZLayer -> Box(stackModifier, Alignment.TopStart) { children() }
    }
}

/**
 * Fit leaves that axis unconstrained, so the content decides its size. Fixed values are truncated
 * to whole dp, so 120.6 gives 120. Width is applied before height.
 */
private fun Modifier.size(size: Size): Modifier {
    val sized = when (val constraint = size.width) {
        is SizeConstraint.Fixed -> width(constraint.value.toInt().dp)
        is SizeConstraint.Fill -> fillMaxWidth()
        is SizeConstraint.Fit -> this
    }
    return when (val constraint = size.height) {
        is SizeConstraint.Fixed -> sized.height(constraint.value.toInt().dp)
        is SizeConstraint.Fill -> sized.fillMaxHeight()
        is SizeConstraint.Fit -> sized
    }
}

/**
 * Only the light color is read, and it must be a Hex; any other ColorInfo kind fails the cast.
 */
private fun ColorScheme.toColor(): Color = Color((light as ColorInfo.Hex).value)

/**
 * Leading and trailing map to start and end, so they swap sides in right-to-left layouts.
 */
private fun Modifier.padding(padding: Padding): Modifier =
    padding(start = padding.leading.dp, top = padding.top.dp, end = padding.trailing.dp, bottom = padding.bottom.dp)
