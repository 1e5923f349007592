/*
 * Runs CheckpointsManager.checkpoint on the main dispatcher against a Purchases built from a fixed
 * table of resolutions, and checks which results come back at once and which open a paywall
 * dialog. Each call is started with async and followed by idleMain, and the returned Deferred is
 * checked afterwards. A pending call can then be ended by dismissing the latest dialog, by
 * recording an outcome first, or by cancelling. The manager's factory copies the call id it is
 * given into callId, which the tests use to look up or feed the current presentation. The cases
 * cover immediate results, shown paywalls, thrown errors and cancellation.
 */
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import android.view.View
import androidx.activity.ComponentActivity
import com.revenuecat.purchases.*
import com.revenuecat.purchases.PurchasesErrorCode.*
import com.revenuecat.purchases.checkpoints.*
import com.revenuecat.purchases.ui.revenuecatui.*
import com.revenuecat.purchases.ui.revenuecatui.checkpoints.CheckpointPaywallOutcome.*
import com.revenuecat.purchases.ui.revenuecatui.checkpoints.CheckpointResult.*
import com.revenuecat.purchases.ui.revenuecatui.checkpoints.CheckpointResult.NoAction.Reason.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CheckpointsManagerTest {
    /**
     * Has no paywallComponents, so when the "no_paywall" workflow shows it, the test expects an
     * Error outcome instead of a paywall.
     */
    private val offering = Offering("plain", "", emptyMap(), emptyList())
    private val activity = startedActivity()
    /**
     * "bad id!" does resolve to an offering here, yet the test expects
     * NoAction(INVALID_CHECKPOINT_IDENTIFIER), so the identifier must be rejected before this
     * table is read; "unknown" is missing and falls back to CHECKPOINT_NOT_FOUND.
     */
    private val purchases = Purchases(
        mapOf(
            "offer" to CheckpointResolution.MatchedOffering(offering),
            "bad id!" to CheckpointResolution.MatchedOffering(offering),
            "quiet" to CheckpointResolution.NoAction(CheckpointResolution.NoAction.Reason.NO_MATCHING_RULE),
            "workflow" to CheckpointResolution.MatchedWorkflow(CheckpointWorkflow("onboarding"), textPaywall("title" to "Go further")),
            "no_paywall" to CheckpointResolution.MatchedWorkflow(CheckpointWorkflow("onboarding"), offering),
        ),
        activity,
    )
    /**
     * Stays "" until the factory runs, which lets a test prove that no presenter was created.
     */
    private var callId = ""

    // The default presenter, wrapped as a platform shell would to learn the call id.
    private val manager = CheckpointsManager { id, manager -> CheckpointWorkflowPresenter(id, manager).also { callId = id } }

    /**
     * The Deferred is not awaited: getCompleted throws IllegalStateException while it is still
     * active, so calling it asserts that the call has already finished.
     */
    private fun checkpoint(identifier: String, on: CheckpointsManager = manager) =
        CoroutineScope(Dispatchers.Main).async { on.checkpoint(purchases, identifier, null) }.also { idleMain() }

    /**
     * getCompleted rethrows the exception the call ended with, so this returns the
     * PurchasesException's error code.
     */
    private fun failure(identifier: String, on: CheckpointsManager = manager) =
        assertThrows(PurchasesException::class.java) { checkpoint(identifier, on).getCompleted() }.error.code

    private fun closePaywall() {
        ShadowDialog.getLatestDialog().dismiss()
        idleMain()
    }

    @Test
    fun `invalid identifiers, offerings and no-action resolutions are returned without a paywall`() {
        // All four return without opening a dialog, which the final assertion checks.
        assertEquals(NoAction(INVALID_CHECKPOINT_IDENTIFIER), checkpoint("bad id!").getCompleted())
        assertEquals(ReceivedOffering(offering), checkpoint("offer").getCompleted())
        assertEquals(NoAction(NO_MATCHING_RULE), checkpoint("quiet").getCompleted())
        assertEquals(NoAction(CHECKPOINT_NOT_FOUND), checkpoint("unknown").getCompleted())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun `a workflow paywall is shown and returns the recorded outcome, Dismissed, or its error`() {
        // While the dialog is open this Deferred stays active, and the presentation can be found
        // by its id.
        val purchased = checkpoint("workflow")
        assertEquals("onboarding", manager.presentation(callId)?.workflow?.id)
        val content = ShadowDialog.getLatestDialog().requireViewById<View>(android.R.id.content)
        assertEquals("Go further", content.paywallNodes().single().first)
        // An outcome recorded before the dialog closes becomes the result once it closes, and the
        // presentation is removed afterwards.
        manager.recordOutcome(callId, Purchased)
        closePaywall()
        assertEquals(PaywallPresented(Purchased), purchased.getCompleted())
        assertNull(manager.presentation(callId))

        // Closing without recording an outcome gives Dismissed.
        val dismissed = checkpoint("workflow")
        closePaywall()
        assertEquals(PaywallPresented(Dismissed), dismissed.getCompleted())

        // Uses a new manager with the default presenter. A failure while building the paywall
        // comes back as an Error outcome here, while a missing activity throws instead.
        val failed = checkpoint("no_paywall", CheckpointsManager()).getCompleted() as PaywallPresented
        assertEquals(ConfigurationError, (failed.outcome as Error).error.code)
    }

    @Test
    fun `presentation errors throw, and stale ids and cancellation leave no call behind`() {
        // With no activity the call throws ConfigurationError before the factory runs, so callId
        // is still empty.
        purchases.currentActivity = null
        assertEquals(ConfigurationError, failure("workflow"))
        assertEquals("", callId)
        purchases.currentActivity = ComponentActivity() // never attached, so show() throws
        assertEquals(ConfigurationError, failure("workflow"))
        // show() failed after the factory ran, and the presentation must not be left registered.
        assertNull(manager.presentation(callId))
        purchases.currentActivity = activity

        val shown = checkpoint("workflow")
        val shownId = callId
        // A second call while one paywall is shown is refused.
        assertEquals(OperationAlreadyInProgressError, failure("workflow"))
        // Ids that match no presentation are ignored: the shown call stays active and registered.
        manager.onPresentationFinished("stale")
        manager.onPresentationFailed("stale", PurchasesError(ConfigurationError, "stale"))
        idleMain()
        assertTrue(shown.isActive && manager.presentation(shownId) != null)

        // Cancelling the caller closes the dialog and removes the presentation.
        shown.cancel()
        idleMain()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(manager.presentation(shownId))

        // The slot is free after a throwing factory too, so the second call throws the same.
        val throwing = CheckpointsManager { _, _ -> error("no presenter") }
        // If the slot were still held, the second call would give OperationAlreadyInProgressError
        // instead.
        assertEquals(ConfigurationError, failure("workflow", throwing))
        assertEquals(ConfigurationError, failure("workflow", throwing))
    }
}
