/*
 * Login request body; Gson serializes deviceMac under the JSON key device_mac.
 */
package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val username: String,
    val password: String,
    @SerializedName("device_mac") val deviceMac: String
)
