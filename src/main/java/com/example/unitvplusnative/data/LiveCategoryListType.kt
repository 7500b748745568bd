package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.XtreamCategory
import com.google.gson.reflect.TypeToken

/** Gson type token for a list of live categories. */
class LiveCategoryListType internal constructor() : TypeToken<List<XtreamCategory>>()
