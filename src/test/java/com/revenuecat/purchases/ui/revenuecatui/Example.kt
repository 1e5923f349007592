/*
 * Runs the library's example flow under Robolectric and prints each result. It exercises the
 * OnResult callbacks and checkpoint calls against a Purchases built with fixed resolutions. It
 * opens a workflow paywall twice, once closed after a recorded outcome and once with none, and
 * makes a call with no Activity. It then validates offerings with no components or a missing text,
 * renders previews at several widths and calls the customer-center preview handlers.
 */
package com.revenuecat.purchases.ui.revenuecatui

import com.revenuecat.purchases.*
import com.revenuecat.purchases.checkpoints.*
import com.revenuecat.purchases.hybridcommon.*
import com.revenuecat.purchases.ui.revenuecatui.checkpoints.*
import com.revenuecat.purchases.ui.revenuecatui.components.*
import com.revenuecat.purchases.ui.revenuecatui.customercenter.actions.CustomerCenterAction
import com.revenuecat.purchases.ui.revenuecatui.customercenter.views.*
import com.revenuecat.purchases.ui.revenuecatui.helpers.getOrThrow
import kotlinx.coroutines.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The library's example (`mvn test -Dtest=Example`): it does an app's part and prints what comes back. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val onResult = object : OnResult {
            override fun onReceived(result: Map<String, *>) = println("onReceived $result")

            override fun onError(error: ErrorContainer) = println("onError ${error.code}: ${error.message}")
        }
        onResult.onReceived(mapOf("version" to BuildConfig.VERSION_NAME))
        onResult.onError(ErrorContainer(23, "No offerings"))

        val offering = Offering("standard", "", emptyMap(), emptyList())
        val purchases = Purchases(
            mapOf(
                "home" to CheckpointResolution.MatchedOffering(offering),
                "onboarding" to CheckpointResolution.MatchedWorkflow(CheckpointWorkflow("welcome"), textPaywall("title" to "Welcome aboard")),
                "settings" to CheckpointResolution.NoAction(CheckpointResolution.NoAction.Reason.NO_MATCHING_RULE),
            ),
            startedActivity(),
        )
        var callId = ""
        // The factory records the id of each call that opens a presenter, so the loop below can
        // find that call's presentation.
        val manager = CheckpointsManager { id, manager -> CheckpointWorkflowPresenter(id, manager).also { callId = id } }
        val params = CheckpointParams { put("plan", CustomVariableValue.Text("pro")) }
        // The call runs on the main dispatcher, and idling the main looper runs it as far as it
        // can go before the Deferred is returned. runCatching turns a thrown failure into a
        // result.
        fun checkpoint(identifier: String) = CoroutineScope(Dispatchers.Main)
            .async { runCatching { manager.checkpoint(purchases, identifier, params) } }.also { idleMain() }
        // 'bad id!' and the empty string fail CheckpointIdentifierValidator's pattern: the first
        // has a space and '!', and the second has no characters.
        for (identifier in listOf("home", "settings", "bad id!", "")) {
            println("checkpoint '$identifier': ${checkpoint(identifier).getCompleted().getOrThrow()}")
        }
        // On the second pass no outcome is recorded before the dialog closes.
        for (outcome in listOf(CheckpointPaywallOutcome.Restored, null)) {
            val result = checkpoint("onboarding")
            val open = manager.presentation(callId)!!
            println("open: workflow ${open.workflow.id}, offering ${open.offering.identifier}, variables ${open.customVariables.keys}")
            outcome?.let { manager.recordOutcome(callId, it) }
            // Dismissing the dialog fires the presenter's listener, which reports the call as
            // finished; idling then lets the call complete.
            ShadowDialog.getLatestDialog().dismiss()
            idleMain()
            println("checkpoint 'onboarding' closed: ${result.getCompleted().getOrThrow()}")
        }
        purchases.currentActivity = null
        println("checkpoint 'onboarding' with no Activity: ${checkpoint("onboarding").getCompleted().exceptionOrNull()}")

        println("validate, no components: ${offering.validatePaywallComponentsDataOrNullForPreviews()}")
        println("validate, missing text: ${runCatching { textPaywall().validatePaywallComponentsDataOrNullForPreviews()?.getOrThrow() }}")

        // The qualifiers set the screen width in dp that the configuration reports to the
        // composition.
        for ((width, includeSide) in listOf(411 to false, 411 to true, 1000 to true)) {
            RuntimeEnvironment.setQualifiers("w${width}dp-h891dp")
            println("PWENG-317 preview at ${width}dp, includeSide = $includeSide:")
            for ((label, bounds) in render { HiddenLeadingStackHeroPreview(includeSide) }) {
                println("  $label at ${bounds.left},${bounds.top} size ${bounds.width}x${bounds.height} dp")
            }
        }

        val action = object : CustomerCenterAction {}
        for (handler in listOf(ManageSubscriptionsViewPreviewAction, NoActiveSubscriptionsViewPreviewAction, NoActiveSubscriptionsViewNoDescriptionPreviewAction)) {
            handler(action)
            println("${handler::class.simpleName} took an action and did nothing")
        }
    }
}
