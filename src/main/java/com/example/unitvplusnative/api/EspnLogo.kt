/*
 * Wraps a single logo's href string, the only field this type holds.
 */
package com.example.unitvplusnative.api

data class EspnLogo(val href: String)
