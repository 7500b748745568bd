/*
 * Defines a closed set of four search modes, carrying no data.
 */
package com.example.unitvplusnative.ui.search

enum class SearchMode { LIVE, VOD, SERIES, GLOBAL }
