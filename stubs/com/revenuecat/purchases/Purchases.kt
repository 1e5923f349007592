// Stand-in for the core purchases SDK (a billing service): checkpoints answer from the table
// given; no purchase call.
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.checkpoints.CheckpointResolution

class Purchases(
    private val checkpoints: Map<String, CheckpointResolution>,
    var currentActivity: Activity? = null,
) {
    fun resolveCheckpoint(identifier: String, customVariables: Map<String, Any>): CheckpointResolution =
        checkpoints[identifier]
            ?: CheckpointResolution.NoAction(CheckpointResolution.NoAction.Reason.CHECKPOINT_NOT_FOUND)
}

data class PurchasesError(val code: PurchasesErrorCode, val message: String)

enum class PurchasesErrorCode { ConfigurationError, OperationAlreadyInProgressError }

class PurchasesException(val error: PurchasesError) : Exception(error.message)
