/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.revenuecat.purchases.ui.revenuecatui.helpers

import android.util.Log

internal object Logger {
    private const val TAG = "PurchasesUI"

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
