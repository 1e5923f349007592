package com.revenuecat.purchases.ui.revenuecatui.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.painter.Painter
import java.net.URL

// Gives the painter that draws the image at a URL.
internal typealias ImageLoader = (URL) -> Painter

internal val LocalImageLoader = staticCompositionLocalOf<ImageLoader> { error("No image loader provided") }

// Every image request in content goes to loader.
@Composable
internal fun ProvidePreviewImageLoader(loader: ImageLoader, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalImageLoader provides loader, content = content)
}
