/*
 * Defines what a checkpoint call hands back to the app: no action with a reason, an offering to
 * show, or the outcome of a presented workflow paywall. A presented paywall ends as dismissed,
 * purchased, restored or an error. CheckpointPresentation carries what a presenter needs for one
 * call: the workflow, the offering whose paywall it shows, the call id and the call's custom
 * variables.
 */
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.checkpoints.CheckpointResolution
import com.revenuecat.purchases.checkpoints.CheckpointWorkflow
import com.revenuecat.purchases.ui.revenuecatui.CustomVariableValue

sealed interface CheckpointResult {
    data class NoAction(val reason: Reason) : CheckpointResult {
        enum class Reason { INVALID_CHECKPOINT_IDENTIFIER, NO_MATCHING_RULE, CHECKPOINT_NOT_FOUND }
    }

    data class ReceivedOffering(val offering: Offering) : CheckpointResult

    data class PaywallPresented(val outcome: CheckpointPaywallOutcome) : CheckpointResult
}

/**
 * The when has no else branch, so the resolution's reason enum has exactly these two values;
 * INVALID_CHECKPOINT_IDENTIFIER is never produced by this mapping.
 */
internal fun CheckpointResolution.NoAction.Reason.toResultReason(): CheckpointResult.NoAction.Reason =
    when (this) {
        CheckpointResolution.NoAction.Reason.NO_MATCHING_RULE -> CheckpointResult.NoAction.Reason.NO_MATCHING_RULE
        CheckpointResolution.NoAction.Reason.CHECKPOINT_NOT_FOUND ->
            CheckpointResult.NoAction.Reason.CHECKPOINT_NOT_FOUND
    }

/**
 * How a workflow paywall ended: dismissed, a purchase or restore that the shell recorded, or an error.
 */
sealed interface CheckpointPaywallOutcome {
    data object Dismissed : CheckpointPaywallOutcome

    data object Purchased : CheckpointPaywallOutcome

    data object Restored : CheckpointPaywallOutcome

    data class Error(val error: PurchasesError) : CheckpointPaywallOutcome
}

data class CheckpointPresentation(
    val workflow: CheckpointWorkflow,
    val offering: Offering,
    val callId: String,
    val customVariables: Map<String, CustomVariableValue>,
)
