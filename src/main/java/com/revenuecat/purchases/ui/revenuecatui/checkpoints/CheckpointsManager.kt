package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.checkpoints.CheckpointResolution
import com.revenuecat.purchases.ui.revenuecatui.CustomVariableValue
import com.revenuecat.purchases.ui.revenuecatui.helpers.Logger
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages checkpoint resolution and workflow paywall presentation.
 *
 * A matched workflow is shown through a [CheckpointWorkflowPresenter] created by
 * [presenterFactory], and [checkpoint] suspends until the presentation surface reports its
 * outcome back through [onPresentationFinished] / [onPresentationFailed].
 *
 * Error semantics:
 * - Presentation-infrastructure problems (no started Activity, another checkpoint workflow
 *   already presented, ...) make [checkpoint] throw a [PurchasesException].
 * - Invalid checkpoint identifiers and no-action resolutions are normal outcomes, returned
 *   as [CheckpointResult.NoAction] with the matching [CheckpointResult.NoAction.Reason].
 *
 * Concurrency: [checkpoint] runs on `Dispatchers.Main`. The internal mutable call registry
 * [pendingCall] is guarded by `synchronized(this)`; suspended resolution never owns the lock,
 * and all reads and writes of [pendingCall] occur only while holding it.
 */
internal class CheckpointsManager(
    private val presenterFactory: (
        callId: String,
        manager: CheckpointsManager,
    ) -> CheckpointWorkflowPresenter =
        { callId, manager -> CheckpointWorkflowPresenter(callId = callId, manager = manager) },
) {
    // Null means no workflow paywall is in flight; read and written only under synchronized(this).
    private var pendingCall: PendingCall? = null

    /**
     * Executes the local checkpoint decision path and native workflow presentation.
     */
    suspend fun checkpoint(
        purchases: Purchases,
        identifier: String,
        params: CheckpointParams?,
    ): CheckpointResult =
        withContext(Dispatchers.Main) {
            // A null params value behaves like empty params.
            val customVariables = (params ?: CheckpointParams { }).customVariables
            if (!CheckpointIdentifierValidator.isValid(identifier)) {
                Logger.e(CheckpointIdentifierValidator.invalidIdentifierLogMessage(identifier))
                return@withContext CheckpointResult.NoAction(
                    reason = CheckpointResult.NoAction.Reason.INVALID_CHECKPOINT_IDENTIFIER,
                )
            }

            val resolution = purchases.resolveCheckpoint(
                identifier = identifier,
                customVariables = customVariables.mapValues { (_, value) ->
                    value.asRulesDimensionValue
                },
            )
            when (resolution) {
                is CheckpointResolution.MatchedOffering -> {
                    CheckpointResult.ReceivedOffering(offering = resolution.offering)
                }
                is CheckpointResolution.MatchedWorkflow -> {
                    CheckpointResult.PaywallPresented(
                        present(
                            purchases = purchases,
                            resolution = resolution,
                            customVariables = customVariables,
                        ),
                    )
                }
                is CheckpointResolution.NoAction -> {
                    CheckpointResult.NoAction(reason = resolution.reason.toResultReason())
                }
            }
        }

    /**
     * Returns the active checkpoint presentation, for the platform shell to render.
     */
    fun presentation(callId: String): CheckpointPresentation? =
        withPendingCall(callId) { call ->
            CheckpointPresentation(
                workflow = call.resolution.workflow,
                offering = call.resolution.offering,
                callId = call.callId,
                customVariables = call.customVariables,
            )
        }

    /**
     * Records a paywall outcome (purchase / restore result) for the active checkpoint call.
     */
    fun recordOutcome(callId: String, outcome: CheckpointPaywallOutcome) {
        withPendingCall(callId) { call -> call.outcome = outcome }
    }

    /**
     * Called by the platform presentation surface once the paywall is dismissed. Clears the
     * active call and completes the suspended [checkpoint] call.
     */
    fun onPresentationFinished(callId: String) {
        // take() returns null for an unknown or stale id, so a repeated or late callback does
        // nothing and the deferred completes at most once.
        val call = take(callId) ?: return
        // An outcome recorded via recordOutcome wins; with none, the result is Dismissed.
        call.paywallFinished.complete(call.outcome ?: CheckpointPaywallOutcome.Dismissed)
    }

    /**
     * Called by the platform shell when the paywall fails to present.
     */
    fun onPresentationFailed(callId: String, error: PurchasesError) {
        // A previously recorded outcome takes precedence over the presentation error.
        val call = take(callId) ?: return
        call.paywallFinished.complete(
            call.outcome ?: CheckpointPaywallOutcome.Error(error = error),
        )
    }

    private suspend fun present(
        purchases: Purchases,
        resolution: CheckpointResolution.MatchedWorkflow,
        customVariables: Map<String, CustomVariableValue>,
    ): CheckpointPaywallOutcome {
        // Checked before a call is installed, so a missing Activity throws without leaving a
        // pending call behind.
        val activity = purchases.currentActivity
            ?: presentationError(
                code = PurchasesErrorCode.ConfigurationError,
                message = "Cannot present checkpoint workflow: no started Activity found.",
            )
        // A fresh random id per presentation lets callbacks be matched to this call only.
        val callId = UUID.randomUUID().toString()
        val call = PendingCall(
            callId = callId,
            resolution = resolution,
            customVariables = customVariables,
            paywallFinished = CompletableDeferred(),
        )
        // Check and install under one lock, so two concurrent callers can never both install a
        // call; the loser throws and leaves the existing call untouched.
        val installed = synchronized(this) {
            if (pendingCall == null) {
                pendingCall = call
                true
            } else {
                false
            }
        }
        if (!installed) {
            presentationError(
                code = PurchasesErrorCode.OperationAlreadyInProgressError,
                message = "Another checkpoint workflow is already being presented.",
            )
        }

        try {
            val presenter = presenterFactory(call.callId, this)
            // Stored under the lock so abandon() can reach the presenter if show() throws.
            withPendingCall(call.callId) { active ->
                active.presenter = presenter
            }
            presenter.show(activity = activity)
            // Resumes only when onPresentationFinished or onPresentationFailed completes the
            // deferred; both take the call first, so the slot is already empty here.
            return call.paywallFinished.await()
        } catch (cancellation: CancellationException) {
            abandon(call.callId)
            throw cancellation
        } catch (exception: Exception) {
            // Failures from the factory or from show() are reported as a ConfigurationError, after
            // the slot is cleared and the presenter abandoned.
            abandon(call.callId)
            presentationError(
                code = PurchasesErrorCode.ConfigurationError,
                message = "Failed to present checkpoint workflow: $exception",
            )
        }
    }

    /**
     * Abandons the active checkpoint call if it matches the id, abandoning its presenter.
     * Runs when presentation throws or is cancelled before an outcome or failure is delivered.
     */
    private fun abandon(callId: String) {
        take(callId)?.presenter?.abandon()
    }

    // Clears the slot only when the id matches, so a stale id cannot remove a newer call.
    private fun take(callId: String): PendingCall? =
        withPendingCall(callId) { call ->
            pendingCall = null
            call
        }

    private fun <T> withPendingCall(
        callId: String,
        block: (PendingCall) -> T,
    ): T? =
        synchronized(this) {
            val call = pendingCall
            // Callbacks carrying an id from an earlier presentation are ignored.
            if (call != null && call.callId == callId) {
                block(call)
            } else {
                null
            }
        }

    // Returns Nothing, so it can end an elvis expression or a branch.
    private fun presentationError(code: PurchasesErrorCode, message: String): Nothing {
        val error = PurchasesError(code, message)
        Logger.e(error.toString())
        throw PurchasesException(error)
    }

    /**
     * The state of the one in-flight workflow-paywall checkpoint call, identified by [callId].
     */
    private class PendingCall(
        val callId: String,
        val resolution: CheckpointResolution.MatchedWorkflow,
        val customVariables: Map<String, CustomVariableValue>,
        val paywallFinished: CompletableDeferred<CheckpointPaywallOutcome>,
    ) {
        /**
         * Null until recordOutcome runs; a later record replaces an earlier one.
         */
        var outcome: CheckpointPaywallOutcome? = null

        /** Held after the presenter is constructed, so the call can be abandoned on failure. */
        var presenter: CheckpointWorkflowPresenter? = null
    }
}
