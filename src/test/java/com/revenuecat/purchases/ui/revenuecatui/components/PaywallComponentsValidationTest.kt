/*
 * Checks validatePaywallComponentsDataOrNullForPreviews on offerings built by componentsOffering.
 * It gives null when the offering has no components. It gives a result whose getOrThrow throws
 * IllegalStateException when the "plan" text has no localization or when the package is not
 * available.
 */
package com.revenuecat.purchases.ui.revenuecatui.components

import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.paywalls.components.*
import com.revenuecat.purchases.paywalls.components.common.LocalizationKey
import com.revenuecat.purchases.ui.revenuecatui.componentsOffering
import com.revenuecat.purchases.ui.revenuecatui.data.testdata.TestData
import com.revenuecat.purchases.ui.revenuecatui.helpers.getOrThrow
import com.revenuecat.purchases.ui.revenuecatui.white
import org.junit.Assert.*
import org.junit.Test

class PaywallComponentsValidationTest {
    /**
     * Only the monthly package is available, so plan("annual", …) names a missing package. The !!
     * holds because these offerings always carry components.
     */
    private fun plan(packageId: String, texts: Map<String, String>) = componentsOffering(
        StackComponent(listOf(PackageComponent(packageId, true, StackComponent(listOf(TextComponent(LocalizationKey("plan"), white)))))),
        texts,
        listOf(TestData.Packages.monthly),
    ).validatePaywallComponentsDataOrNullForPreviews()!!

    @Test
    fun `an offering without components is null, and a missing text or package fails outright`() {
        assertNull(Offering("plain", "", emptyMap(), emptyList()).validatePaywallComponentsDataOrNullForPreviews())
        for (result in listOf(plan("monthly", emptyMap()), plan("annual", mapOf("plan" to "Annual")))) {
            assertThrows(IllegalStateException::class.java) { result.getOrThrow() }
        }
        // With the text and the package both present, the package marked selected by default
        // becomes selectedPackage.
        assertEquals(TestData.Packages.monthly, plan("monthly", mapOf("plan" to "Monthly")).getOrThrow().selectedPackage)
    }
}
