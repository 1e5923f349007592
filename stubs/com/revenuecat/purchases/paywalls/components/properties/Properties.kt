// Stand-in for the core purchases SDK (a billing service): plain paywall data.
package com.revenuecat.purchases.paywalls.components.properties

import java.net.URL

sealed interface ColorInfo {
    data class Hex(val value: Int) : ColorInfo
}

data class ColorScheme(val light: ColorInfo)

sealed interface Dimension {
    data class Vertical(val alignment: HorizontalAlignment, val distribution: FlexDistribution) : Dimension
    data class Horizontal(val alignment: VerticalAlignment, val distribution: FlexDistribution) : Dimension
    data class ZLayer(val alignment: TwoDimensionalAlignment) : Dimension
}

enum class FitMode { FILL }

enum class FlexDistribution { START }

enum class FontWeight { REGULAR, BOLD }

enum class HorizontalAlignment { LEADING, CENTER }

enum class VerticalAlignment { TOP }

enum class TwoDimensionalAlignment { TOP_LEADING }

data class ImageUrls(val original: URL, val webp: URL, val webpLowRes: URL, val width: UInt, val height: UInt)

data class ThemeImageUrls(val light: ImageUrls)

data class Padding(val top: Double = 0.0, val bottom: Double = 0.0, val leading: Double = 0.0, val trailing: Double = 0.0)

data class Size(val width: SizeConstraint, val height: SizeConstraint)

sealed interface SizeConstraint {
    /**
     * Fit and Fill are classes here, so two instances never compare equal. In the core SDK they
     * are singleton objects.
     */
    class Fit : SizeConstraint
    class Fill : SizeConstraint
    data class Fixed(val value: UInt) : SizeConstraint
}
