package com.revenuecat.purchases.ui.revenuecatui

/**
 * A custom variable value handed to a checkpoint through its params.
 * [asRulesDimensionValue] is the plain value that Purchases.resolveCheckpoint takes.
 */
sealed class CustomVariableValue(val asRulesDimensionValue: Any) {
    class Text(value: String) : CustomVariableValue(value)

    class Number(value: Double) : CustomVariableValue(value)

    class Boolean(value: kotlin.Boolean) : CustomVariableValue(value)
}
