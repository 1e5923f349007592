package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.ui.revenuecatui.components.style.ComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle

/**
 * Describes which stack components should have window insets applied.
 *
 * [root] is always set. [hero] is null when there is no hero; in that case insets apply only to
 * [root], and only when its windowInsetsRoot is explicitly true.
 * [zLayerBranches] pairs a stack with its exempt child.
 * [firstVisibleChildren] pairs each stack on the hero path with its first visible child.
 * [activeCountdownStacks] maps component identities to their countdown stacks.
 * [identities] defaults to the identities of [root], [hero] and every stack and child in
 * [firstVisibleChildren].
 */
internal data class ResolvedHeroInsets(
    val root: StackComponentStyle,
    val hero: ComponentStyle?,
    val zLayerBranches: List<Pair<StackComponentStyle, ComponentStyle>>,
    val firstVisibleChildren: List<Pair<StackComponentStyle, ComponentStyle>>,
    val activeCountdownStacks: Map<ComponentStyleIdentity, StackComponentStyle> = emptyMap(),
    private val identities: List<ComponentStyleIdentity> = (
        listOfNotNull(root, hero) + firstVisibleChildren.flatMap { listOf(it.first, it.second) }
        ).map(::ComponentStyleIdentity),
) {

    // Matches by reference, not data-class equality, so two equal-looking styles stay distinct;
    // the first pair for a stack wins.
    fun firstVisibleChildFor(stack: StackComponentStyle): ComponentStyle? =
        firstVisibleChildren.firstOrNull { it.first === stack }?.second

    fun exemptChildFor(stack: StackComponentStyle): ComponentStyle? =
        zLayerBranches.firstOrNull { it.first === stack }?.second

    // Returns false for every stack, root included, when there is no hero.
    fun isOnHeroPath(stack: StackComponentStyle): Boolean =
        hero != null && (stack === root || firstVisibleChildFor(stack) != null)

    fun appliesTo(stack: StackComponentStyle): Boolean = when {
        // With a hero, the root and every stack on the hero path qualify.
        hero != null -> isOnHeroPath(stack)
        else -> stack === root && root.windowInsetsRoot == true
    }
}
