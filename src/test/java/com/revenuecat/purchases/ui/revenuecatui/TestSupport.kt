/*
 * Helpers for Robolectric tests. They drive the main looper, start an Activity, build offerings
 * whose components paywall has en_US texts, and render composables. A render reads back the texts
 * and images with their bounds in dp.
 */
package com.revenuecat.purchases.ui.revenuecatui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.revenuecat.purchases.*
import com.revenuecat.purchases.paywalls.components.*
import com.revenuecat.purchases.paywalls.components.common.*
import com.revenuecat.purchases.paywalls.components.properties.*
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Used both as the paywall background and as the text color in textPaywall.
 */
internal val white = ColorScheme(ColorInfo.Hex(-1))

/**
 * Runs the tasks queued on the main looper, which lets posted work such as coroutines on the main
 * dispatcher proceed.
 */
internal fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup drives the Activity through its creation, start and resume, so it has a visible window.
 */
internal fun startedActivity(): ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

/** An offering whose components paywall is [stack], with en_US [texts]. */
internal fun componentsOffering(stack: StackComponent, texts: Map<String, String>, packages: List<Package> = emptyList()) =
    Offering(
        "paywall", "", emptyMap(), packages,
        Offering.PaywallComponents(
            UiConfig(),
            PaywallComponentsData(
                "paywall", "components", URL("https://assets.example/"),
                ComponentsConfig(PaywallComponentsConfig(stack, Background.Color(white))),
                mapOf(LocaleId("en_US") to texts.entries.associate { LocalizationKey(it.key) to LocalizationData.Text(it.value) }),
                LocaleId("en_US"),
            ),
        ),
    )

/**
 * The text key is always 'title'. Called with no pairs, the locale lacks that key and validation
 * fails; a ('title' to ...) pair supplies it.
 */
internal fun textPaywall(vararg texts: Pair<String, String>) =
    componentsOffering(StackComponent(listOf(TextComponent(LocalizationKey("title"), white))), texts.toMap())

// Composes content in an Activity whose window insets stop at its content view, so the content's
// own dispatched insets stand; returns its texts and images with their bounds in dp.
internal fun render(content: @Composable () -> Unit): List<Pair<String, Rect>> {
    val activity = startedActivity()
    val contentView = activity.requireViewById<ViewGroup>(android.R.id.content)
    ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, _ -> WindowInsetsCompat.CONSUMED }
    activity.setContent(content = content)
    idleMain()
    // Read after idling, so composition and layout have already finished.
    return contentView.paywallNodes()
}

internal fun View.paywallNodes(): List<Pair<String, Rect>> {
    val child = (this as ViewGroup).getChildAt(0)
    // Descends through first children until it reaches the Compose root, which exposes the
    // semantics tree.
    val root = child as? RootForTest ?: return child.paywallNodes()
    fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    // Unmerged nodes keep each text and each image as its own node; nodes with neither a text nor
    // the Image role are dropped.
    return root.semanticsOwner.unmergedRootSemanticsNode.all().mapNotNull { node ->
        val label = node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
            ?: "image".takeIf { node.config.getOrNull(SemanticsProperties.Role) == Role.Image }
        // Bounds come in pixels, so dividing by density gives dp: at density 2.0, a node at
        // 200,100 px is reported at 100,50.
        label?.to(node.boundsInRoot.run { Rect(topLeft / root.density.density, bottomRight / root.density.density) })
    }
}
