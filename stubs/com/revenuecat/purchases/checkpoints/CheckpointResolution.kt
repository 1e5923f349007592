// Stand-in for the core purchases SDK (a billing service): plain checkpoint data.
package com.revenuecat.purchases.checkpoints

import com.revenuecat.purchases.Offering

sealed interface CheckpointResolution {
    data class MatchedOffering(val offering: Offering) : CheckpointResolution

    data class MatchedWorkflow(val workflow: CheckpointWorkflow, val offering: Offering) : CheckpointResolution

    data class NoAction(val reason: Reason) : CheckpointResolution {
        enum class Reason { NO_MATCHING_RULE, CHECKPOINT_NOT_FOUND }
    }
}

data class CheckpointWorkflow(val id: String)
