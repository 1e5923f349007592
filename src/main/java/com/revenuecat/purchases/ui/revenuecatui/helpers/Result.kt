/*
 * A two-way result: Success holds a value and Error a failure. getOrThrow unwraps the value or
 * throws the error.
 */
package com.revenuecat.purchases.ui.revenuecatui.helpers

internal sealed interface Result<out A, out B> {
    data class Success<out A>(val value: A) : Result<A, Nothing>

    data class Error<out B>(val value: B) : Result<Nothing, B>
}

internal fun <A> Result<A, Throwable>.getOrThrow(): A =
    when (this) {
        is Result.Success -> value
        is Result.Error -> throw value
    }
