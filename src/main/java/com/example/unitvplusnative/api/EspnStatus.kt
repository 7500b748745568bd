package com.example.unitvplusnative.api

/**
 * Match status: type.state is "pre", "in" or "post"; shortDetail is the text shown for it.
 */
data class EspnStatus(val type: EspnStatusType)

/**
 * completed may be absent; state alone tells pre, in and post apart.
 */
data class EspnStatusType(val state: String, val shortDetail: String, val completed: Boolean?)
