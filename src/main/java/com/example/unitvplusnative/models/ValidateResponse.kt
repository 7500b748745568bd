/*
 * Wraps a single Boolean, valid, that reports a validation's outcome.
 */
package com.example.unitvplusnative.models

data class ValidateResponse(
    val valid: Boolean
)
