/*
 * Presents one checkpoint call's workflow paywall and tells the manager how it ended. show looks
 * up the call's presentation and validates its offering's components. If validation fails, it
 * reports the failure; otherwise it builds the paywall state and puts it in a full-screen dialog.
 * Dismissing that dialog reports the end of the call, while abandon closes it silently. show must
 * run before abandon has anything to close.
 */
package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import android.app.Activity
import androidx.activity.ComponentDialog
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.ui.revenuecatui.R
import com.revenuecat.purchases.ui.revenuecatui.components.LoadedPaywallComponents
import com.revenuecat.purchases.ui.revenuecatui.components.previewImageLoader
import com.revenuecat.purchases.ui.revenuecatui.components.validatePaywallComponentsDataOrNullForPreviews
import com.revenuecat.purchases.ui.revenuecatui.data.PurchasesType
import com.revenuecat.purchases.ui.revenuecatui.helpers.ProvidePreviewImageLoader
import com.revenuecat.purchases.ui.revenuecatui.helpers.Result
import com.revenuecat.purchases.ui.revenuecatui.helpers.toComponentsPaywallState
import java.util.Date

/**
 * Shows a call's paywall in a full-screen dialog over an Activity, images drawn with the placeholder.
 * Closing it reports onPresentationFinished; a paywall that can't be shown, onPresentationFailed.
 */
internal class CheckpointWorkflowPresenter(
    private val callId: String,
    private val manager: CheckpointsManager,
) {
    /**
     * Null until show opens a dialog; before that, abandon finds nothing to close.
     */
    private var dialog: ComponentDialog? = null

    fun show(activity: Activity) {
        // The manager must already hold a presentation for this call id, or the non-null assertion
        // throws.
        val offering = manager.presentation(callId)!!.offering
        val validated = offering.validatePaywallComponentsDataOrNullForPreviews()
        // This covers both a null result, when the offering has no components, and a validation
        // error such as a missing text. In both cases no dialog opens.
        if (validated !is Result.Success) {
            val error = PurchasesError(PurchasesErrorCode.ConfigurationError, "No paywall to show in ${offering.identifier}")
            manager.onPresentationFailed(callId, error)
            return
        }
        // The purchase button reports nothing here: the shell records outcomes through the manager.
        val state = offering.toComponentsPaywallState(validated.value, null, ::Date, object : PurchasesType {})
        val content = ComposeView(activity).apply {
            setContent {
                // Every image in the paywall draws the default background drawable, whatever its
                // URL.
                ProvidePreviewImageLoader(previewImageLoader(R.drawable.default_background)) {
                    LoadedPaywallComponents(state, { }, Modifier.fillMaxSize())
                }
            }
        }
        dialog = ComponentDialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen).apply {
            setContentView(content)
            // Any dismissal, by the user or from code, reports the call as finished through the
            // manager.
            setOnDismissListener { manager.onPresentationFinished(callId) }
            show()
        }
    }

    // Closes the dialog without reporting.
    fun abandon() {
        // The listener is cleared before dismissing, since dismiss would otherwise fire it and
        // report the call as finished.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
    }
}
