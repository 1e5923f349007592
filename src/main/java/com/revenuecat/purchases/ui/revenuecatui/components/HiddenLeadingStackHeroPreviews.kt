/*
 * Builds Compose previews of a components paywall whose root stack overlaps its children on narrow
 * windows and becomes a horizontal row at window widths of 800dp or more. A leading side panel,
 * when included, is hidden in its base form and shown only by the same width rule. The preview
 * functions call HiddenLeadingStackHeroPreview(includeSide), which builds a loaded state through
 * previewHiddenLeadingStackHeroState and renders it with LoadedPaywallComponents inside a preview
 * image loader. While composed, that renderer also applies a 60dp status bar inset to the host
 * view.
 */
package com.revenuecat.purchases.ui.revenuecatui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.paywalls.components.ImageComponent
import com.revenuecat.purchases.paywalls.components.PackageComponent
import com.revenuecat.purchases.paywalls.components.PartialStackComponent
import com.revenuecat.purchases.paywalls.components.PurchaseButtonComponent
import com.revenuecat.purchases.paywalls.components.StackComponent
import com.revenuecat.purchases.paywalls.components.TextComponent
import com.revenuecat.purchases.paywalls.components.common.Background
import com.revenuecat.purchases.paywalls.components.common.ComponentOverride
import com.revenuecat.purchases.paywalls.components.common.ComponentsConfig
import com.revenuecat.purchases.paywalls.components.common.LocaleId
import com.revenuecat.purchases.paywalls.components.common.LocalizationData
import com.revenuecat.purchases.paywalls.components.common.LocalizationKey
import com.revenuecat.purchases.paywalls.components.common.PaywallComponentsConfig
import com.revenuecat.purchases.paywalls.components.common.PaywallComponentsData
import com.revenuecat.purchases.paywalls.components.properties.ColorInfo
import com.revenuecat.purchases.paywalls.components.properties.ColorScheme
import com.revenuecat.purchases.paywalls.components.properties.Dimension
import com.revenuecat.purchases.paywalls.components.properties.FitMode
import com.revenuecat.purchases.paywalls.components.properties.FlexDistribution
import com.revenuecat.purchases.paywalls.components.properties.FontWeight
import com.revenuecat.purchases.paywalls.components.properties.HorizontalAlignment
import com.revenuecat.purchases.paywalls.components.properties.ImageUrls
import com.revenuecat.purchases.paywalls.components.properties.Padding
import com.revenuecat.purchases.paywalls.components.properties.Size
import com.revenuecat.purchases.paywalls.components.properties.SizeConstraint
import com.revenuecat.purchases.paywalls.components.properties.ThemeImageUrls
import com.revenuecat.purchases.paywalls.components.properties.TwoDimensionalAlignment
import com.revenuecat.purchases.paywalls.components.properties.VerticalAlignment
import com.revenuecat.purchases.ui.revenuecatui.R
import com.revenuecat.purchases.ui.revenuecatui.data.MockPurchasesType
import com.revenuecat.purchases.ui.revenuecatui.data.PaywallState
import com.revenuecat.purchases.ui.revenuecatui.data.testdata.TestData
import com.revenuecat.purchases.ui.revenuecatui.helpers.ProvidePreviewImageLoader
import com.revenuecat.purchases.ui.revenuecatui.helpers.getOrThrow
import com.revenuecat.purchases.ui.revenuecatui.helpers.toComponentsPaywallState
import java.net.URL
import java.util.Date

/**
 * Baseline at phone width with no side panel in the tree, to compare against the responsive
 * previews below.
 */
@Preview(
    showSystemUi = true,
    device = "spec:width=411dp,height=891dp",
    name = "PWENG-317 - phone control",
)
@Composable
private fun HiddenLeadingStackHero_PhoneControl() {
    HiddenLeadingStackHeroPreview(includeSide = false)
}

/**
 * The same state is rendered at two widths. At 411dp the 800dp rule fails, so the side panel stays
 * hidden and the root keeps its z-layer. At 1000dp both overrides match: the side panel becomes
 * visible and the root lays it out in a row before the main content.
 */
@Preview(
    showSystemUi = true,
    device = "spec:width=411dp,height=891dp",
    name = "PWENG-317 - phone hidden leading side",
)
@Preview(
    showSystemUi = true,
    device = "spec:width=1000dp,height=891dp",
    name = "PWENG-317 - wide visible leading side",
)
@Composable
private fun HiddenLeadingStackHero_ResponsiveSide() {
    HiddenLeadingStackHeroPreview(includeSide = true)
}

/**
 * Convenience overload that builds the preview state from the flag and delegates to the overload
 * that takes a state.
 */
@Composable
internal fun HiddenLeadingStackHeroPreview(includeSide: Boolean) {
    HiddenLeadingStackHeroPreview(
        state = previewHiddenLeadingStackHeroState(includeSide),
    )
}

/**
 * The modifier defaults to filling the whole preview surface and is passed straight to
 * LoadedPaywallComponents.
 */
@Composable
internal fun HiddenLeadingStackHeroPreview(
    state: PaywallState.Loaded.Components,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    // Dispatches a 60dp status bar inset to the view while in composition and
    // restores the previous insets on dispose.
    val view = LocalView.current
    val density = LocalDensity.current
    // Converts 60dp to whole pixels at the current density. For example, a density of 2.625 gives
    // 157.5, which roundToPx turns into 158.
    val statusBarHeightPx = with(density) { 60.dp.roundToPx() }
    WindowInsets.safeDrawing
    // The effect is keyed on the view and the pixel height, so a change to either disposes the old
    // effect, restoring the earlier insets, before the new inset is applied.
    DisposableEffect(view, statusBarHeightPx) {
        // When the view reports no root insets, an empty insets object is used instead, so the
        // dispose step always has something to dispatch back.
        val previousInsets = ViewCompat.getRootWindowInsets(view)
            ?: WindowInsetsCompat.Builder().build()
        // Starts from a copy of the previous insets and replaces only the status bar entry, with
        // top set to the pixel height and the other sides at 0, so the other inset types keep
        // their values.
        val previewInsets = WindowInsetsCompat.Builder(previousInsets)
            .setInsets(
                WindowInsetsCompat.Type.statusBars(),
                Insets.of(0, statusBarHeightPx, 0, 0),
            )
            .setVisible(WindowInsetsCompat.Type.statusBars(), true)
            .build()
        // Dispatching pushes the built insets through the view hierarchy, so inset-aware Compose
        // layout sees a 60dp status bar.
        ViewCompat.dispatchApplyWindowInsets(view, previewInsets)
        onDispose {
            // Dispatches the captured previous insets again, so the view is left as it was before
            // composition.
            ViewCompat.dispatchApplyWindowInsets(view, previousInsets)
        }
    }
    // Wraps the paywall in a preview image loader built from the default_background drawable, and
    // passes a no-op lambda as the second argument to LoadedPaywallComponents.
    ProvidePreviewImageLoader(previewImageLoader(R.drawable.default_background)) {
        LoadedPaywallComponents(
            state,
            { },
            modifier,
        )
    }
}

@Composable
internal fun previewHiddenLeadingStackHeroState(includeSide: Boolean): PaywallState.Loaded.Components {
    // Only light variants are set on both color schemes. ink is used for backgrounds and body
    // text, and white for text drawn on ink and for the page background.
    val ink = ColorScheme(light = ColorInfo.Hex(Color(0xFF123D32).toArgb()))
    val white = ColorScheme(light = ColorInfo.Hex(Color.White.toArgb()))
    val heroImageUrl = URL("https://assets.example/hidden-leading-hero-preview.webp")
    // One URL fills all three URL slots. The last two arguments are 462u and 1000u.
    val heroImage = ThemeImageUrls(light = ImageUrls(heroImageUrl, heroImageUrl, heroImageUrl, 462u, 1000u))
    // One shared condition list, matching when the window is at least 800dp wide. Both the side
    // panel's visibility and the root's dimension use it, so the two change together.
    val mediumUp = listOf(
        ComponentOverride.Condition.WindowWidthRule(
            operator = ComponentOverride.ComparisonOperator.GREATER_THAN_OR_EQUAL,
            dp = 800.0,
        ),
    )

    // The side panel is 320dp wide and fills the height, with an ink background and 24dp spacing.
    // It holds a 320 by 420 hero image and a white side caption. Its base is invisible, and only
    // the mediumUp override sets visible to true.
    val sidePanel = StackComponent(
        components = listOf(
            ImageComponent(
                source = heroImage,
                size = Size(width = SizeConstraint.Fixed(320u), height = SizeConstraint.Fixed(420u)),
                fitMode = FitMode.FILL,
            ),
            previewHiddenLeadingStackHeroStateText(ink, "side", fontSize = 24, color = white),
        ),
        visible = false,
        size = Size(width = SizeConstraint.Fixed(320u), height = SizeConstraint.Fill()),
        backgroundColor = ink,
        spacing = 24f,
        overrides = listOf(
            ComponentOverride(
                conditions = mediumUp,
                properties = PartialStackComponent(
                    visible = true,
                ),
            ),
        ),
    )
    // The content column holds, in order, a title, a benefits line, the monthly package (selected
    // by default) and a full-width ink purchase button. It has 24dp padding on every side and 20dp
    // spacing between items.
    val contentPanel = StackComponent(
        components = listOf(
            previewHiddenLeadingStackHeroStateText(ink, "title", fontSize = 28),
            previewHiddenLeadingStackHeroStateText(ink, "benefits", fontSize = 16),
            PackageComponent(
                packageId = TestData.Packages.monthly.identifier,
                isSelectedByDefault = true,
                stack = StackComponent(
                    components = listOf(
                        previewHiddenLeadingStackHeroStateText(ink, "plan", fontSize = 16),
                    ),
                ),
            ),
            PurchaseButtonComponent(
                stack = StackComponent(
                    components = listOf(
                        TextComponent(
                            text = LocalizationKey("cta"),
                            color = white,
                            fontWeight = FontWeight.BOLD,
                            fontSize = 18u,
                        ),
                    ),
                    size = Size(
                        width = SizeConstraint.Fill(),
                        height = SizeConstraint.Fit(),
                    ),
                    backgroundColor = ink,
                    padding = Padding(16.0, 16.0, 24.0, 24.0),
                ),
            ),
        ),
        spacing = 20f,
        padding = Padding(24.0, 24.0, 24.0, 24.0),
    )
    // The header is a 320-tall z-layer that places the brand text over the hero image at the top
    // leading corner. The content panel follows below it. The main content fills the width and
    // fits its height.
    val mainContent = StackComponent(
        components = listOf(
            StackComponent(
                components = listOf(
                    ImageComponent(
                        source = heroImage,
                        size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fixed(320u)),
                        fitMode = FitMode.FILL,
                    ),
                    TextComponent(
                        text = LocalizationKey("brand"),
                        color = white,
                        fontSize = 18u,
                        fontWeight = FontWeight.BOLD,
                        size = Size(width = SizeConstraint.Fit(), height = SizeConstraint.Fit()),
                        padding = Padding(top = 16.0, leading = 24.0, trailing = 24.0),
                    ),
                ),
                size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fixed(320u)),
                dimension = Dimension.ZLayer(TwoDimensionalAlignment.TOP_LEADING),
            ),
            contentPanel,
        ),
        size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fit()),
    )
    // Without the side panel, the 800dp visibility override has nothing to act on, which makes
    // this the control case.
    val rootChildren = if (includeSide) {
        listOf(sidePanel, mainContent)
    } else {
        listOf(mainContent)
    }
    // The base root is a z-layer, so on narrow widths its children stack at the top leading
    // corner, and the hidden side panel takes no visible part. At 800dp or more it switches to a
    // top-aligned, start-distributed row: the 320dp side panel comes first, then the main content.
    val componentsConfig = ComponentsConfig(
        base = PaywallComponentsConfig(
            stack = StackComponent(
                components = rootChildren,
                dimension = Dimension.ZLayer(TwoDimensionalAlignment.TOP_LEADING),
                overrides = listOf(
                    ComponentOverride(
                        conditions = mediumUp,
                        properties = PartialStackComponent(
                            dimension = Dimension.Horizontal(
                                alignment = VerticalAlignment.TOP,
                                distribution = FlexDistribution.START,
                            ),
                        ),
                    ),
                ),
            ),
            background = Background.Color(white),
        ),
    )
    // The only package offered is TestData's monthly package, which matches the PackageComponent's
    // packageId. The plan string's product.price placeholder is filled from that package. Every
    // key used by the components has an en_US entry, and en_US is also the default locale.
    val offering = Offering(
        identifier = "pweng_317_preview",
        serverDescription = "Hidden leading hero regression",
        metadata = emptyMap(),
        availablePackages = listOf(TestData.Packages.monthly),
        paywallComponents = Offering.PaywallComponents(
            uiConfig = previewUiConfig(),
            data = PaywallComponentsData(
                id = "pweng_317_hidden_leading_hero",
                templateName = "components",
                assetBaseURL = heroImageUrl,
                componentsConfig = componentsConfig,
                componentsLocalizations = mapOf(
                    LocaleId("en_US") to mapOf(
                        LocalizationKey("brand") to LocalizationData.Text("FIELD NOTES"),
                        LocalizationKey("title") to LocalizationData.Text("Find your next escape"),
                        LocalizationKey("benefits") to LocalizationData.Text(
                            "Unlimited trail guides, saved places, and offline maps.",
                        ),
                        LocalizationKey("plan") to LocalizationData.Text("Monthly · {{ product.price }}/month"),
                        LocalizationKey("cta") to LocalizationData.Text("Start exploring"),
                        LocalizationKey("side") to LocalizationData.Text("A little further from ordinary"),
                    ),
                ),
                defaultLocaleIdentifier = LocaleId("en_US"),
            ),
        ),
    )
    // Validation runs on every composition. A failure result throws through getOrThrow, and a null
    // result throws at the not-null assertion, so a bad configuration stops the preview instead of
    // rendering a partial paywall.
    val components = offering.validatePaywallComponentsDataOrNullForPreviews()?.getOrThrow()!!

    // Keyed on includeSide, so the converted state survives recomposition and is rebuilt only when
    // the flag changes. The conversion uses the "US" country code, a date provider that always
    // returns the same fixed instant so any date-dependent output stays the same between renders,
    // and a mock purchases instance.
    return remember(includeSide) {
        offering.toComponentsPaywallState(
            components,
            "US",
            { Date(1737763200000L) },
            MockPurchasesType(),
        )
    }
}

/**
 * Builds a leading-aligned text component that fills the width and fits its height. The color
 * defaults to the given scheme, so callers pass color only when the text should differ, as the
 * white side caption does. The Int font size is converted to the UInt the component expects.
 */
private fun previewHiddenLeadingStackHeroStateText(
    colorScheme: ColorScheme,
    key: String,
    fontSize: Int,
    color: ColorScheme = colorScheme,
): TextComponent =
    TextComponent(
        text = LocalizationKey(key),
        color = color,
        fontSize = fontSize.toUInt(),
        horizontalAlignment = HorizontalAlignment.LEADING,
        size = Size(width = SizeConstraint.Fill(), height = SizeConstraint.Fit()),
    )
