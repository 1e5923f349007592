/*
 * Checks that an OnResult implementation gets both callbacks in order, first a result map's
 * version entry and then an ErrorContainer's message. It also checks that the build's version name
 * equals the asserted literal.
 */
package com.revenuecat.purchases.hybridcommon

import org.junit.Assert.assertEquals
import org.junit.Test

class OnResultTest {
    @Test
    fun `an OnResult gets a result map or an ErrorContainer, and the version is 1_10_0`() {
        val received = mutableListOf<Any?>()
        val onResult = object : OnResult {
            override fun onReceived(result: Map<String, *>) { received += result["version"] }

            override fun onError(error: ErrorContainer) { received += error.message }
        }
        onResult.onReceived(mapOf("version" to BuildConfig.VERSION_NAME))
        onResult.onError(ErrorContainer(23, "failed"))
        assertEquals(listOf("1.10.0", "failed"), received)
    }
}
