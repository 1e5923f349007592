package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.paywalls.components.properties.Dimension
import com.revenuecat.purchases.ui.revenuecatui.components.style.ComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.ImageComponentStyle
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle

// A style's identity: equal only for the very same style object.
internal class ComponentStyleIdentity(private val style: ComponentStyle) {
    override fun equals(other: Any?): Boolean = other is ComponentStyleIdentity && other.style === style

    override fun hashCode(): Int = System.identityHashCode(style)
}

/**
 * Follows each stack's first visible child from this root; the image that the path ends on is the
 * hero. Each stack on the path is paired with its first visible child, and each ZLayer stack on it
 * with that child, which it exempts from insets. With no hero, only the root is set.
 */
internal fun StackComponentStyle.resolveHeroInsets(): ResolvedHeroInsets {
    val firstVisibleChildren = mutableListOf<Pair<StackComponentStyle, ComponentStyle>>()
    var node: ComponentStyle = this
    while (node is StackComponentStyle) {
        val child = node.children.firstOrNull { (it as? StackComponentStyle)?.visible != false } ?: break
        firstVisibleChildren += node to child
        node = child
    }
    if (node !is ImageComponentStyle) return ResolvedHeroInsets(this, null, emptyList(), emptyList())
    val zLayerBranches = firstVisibleChildren.filter { it.first.component.dimension is Dimension.ZLayer }
    return ResolvedHeroInsets(this, node, zLayerBranches, firstVisibleChildren)
}
