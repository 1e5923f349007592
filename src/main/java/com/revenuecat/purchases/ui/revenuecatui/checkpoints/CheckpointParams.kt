package com.revenuecat.purchases.ui.revenuecatui.checkpoints

import com.revenuecat.purchases.ui.revenuecatui.CustomVariableValue

/**
 * The params of a checkpoint call; the block puts its custom variables by name,
 * e.g. `CheckpointParams { put("plan", CustomVariableValue.Text("pro")) }`.
 */
class CheckpointParams(block: MutableMap<String, CustomVariableValue>.() -> Unit) {
    val customVariables: Map<String, CustomVariableValue> = buildMap(block)
}
