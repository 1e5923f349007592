package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.paywalls.components.StackComponent
import com.revenuecat.purchases.ui.revenuecatui.components.style.StackComponentStyle
import org.junit.Assert.*
import org.junit.Test

// The hero path itself (a hidden leading stack skipped, a ZLayer's exempt child) is checked through
// the previews in HiddenLeadingStackHeroPreviewsTest.
class HeroInsetsResolutionTest {
    @Test
    fun `with no hero only a root whose windowInsetsRoot is true gets the insets`() {
        val root = StackComponentStyle(listOf(StackComponentStyle(emptyList(), StackComponent(emptyList()))), StackComponent(emptyList()))
        assertNull(root.resolveHeroInsets().hero)
        assertFalse(root.resolveHeroInsets().appliesTo(root))
        val insetsRoot = root.copy(windowInsetsRoot = true)
        assertTrue(insetsRoot.resolveHeroInsets().appliesTo(insetsRoot))
    }
}
