package com.revenuecat.purchases.ui.revenuecatui.checkpoints

/**
 * A checkpoint identifier is valid when it is not empty and holds only ASCII letters, digits,
 * `_` and `-`.
 */
internal object CheckpointIdentifierValidator {
    private val pattern = Regex("[A-Za-z0-9_-]+")

    fun isValid(identifier: String): Boolean = pattern.matches(identifier)

    fun invalidIdentifierLogMessage(identifier: String): String =
        "Invalid checkpoint identifier '$identifier': use only letters, digits, '_' and '-'."
}
