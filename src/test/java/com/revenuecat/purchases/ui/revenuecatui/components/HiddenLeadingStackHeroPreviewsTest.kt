/*
 * Renders HiddenLeadingStackHeroPreview under Robolectric at fixed window sizes and checks where
 * named nodes land, in dp. Judging by its use, render returns an ordered list of (name, bounds)
 * pairs, and the tests read it both in order and as a map.
 */
package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.ui.revenuecatui.render
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HiddenLeadingStackHeroPreviewsTest {
    @Test
    fun `on a phone the hidden side panel changes nothing, and the hero sits under the 60dp inset`() {
        val control = render { HiddenLeadingStackHeroPreview(includeSide = false) }
        // Equal node lists at 411dp mean the hidden side stack adds no node and moves nothing.
        assertEquals(control, render { HiddenLeadingStackHeroPreview(includeSide = true) })
        val nodes = control.toMap()
        assertEquals(listOf("image", "FIELD NOTES", "Find your next escape"), control.take(3).map { it.first })
        assertEquals(listOf(0f, 0f, 411f), nodes.getValue("image").run { listOf(left, top, width) })
        // The 60dp inset plus 16 gives a top of 76.
        assertEquals(60f + 16f, nodes.getValue("FIELD NOTES").top)
        // 320 + 60 + 24 = 404dp.
        assertEquals(320f + 60f + 24f, nodes.getValue("Find your next escape").top)
        assertTrue("Monthly · $7.99/month" in nodes)
    }

    @Test
    @Config(qualifiers = "w1000dp-h891dp")
    fun `on a wide window the 320dp side panel is the hero and sits beside the inset main content`() {
        val nodes = render { HiddenLeadingStackHeroPreview(includeSide = true) }
        // The first rendered node is the side panel, pinned to the origin at 320dp wide.
        assertEquals(listOf(0f, 0f, 320f), nodes.first().second.run { listOf(left, top, width) })
        assertEquals(60f + 16f, nodes.toMap().getValue("FIELD NOTES").top)
        // The main content starts 24dp after the 320dp panel, at 344.
        assertEquals(320f + 24f, nodes.toMap().getValue("Find your next escape").left)
        assertTrue(nodes.toMap().getValue("A little further from ordinary").right <= 320f)
    }
}
