package com.example.unitvplusnative.utils

/**
 * Centraliza os filtros de conteúdo adulto.
 */
object AdultContentFilter {

    /** "hot" as a whole word, compiled once for every name the filters check. */
    internal val hotWord = Regex("\\bhot\\b")

    /**
     * Determina se uma categoria inteira deve ser escondida do usuário
     * (Hot, XXX, 18+, etc)
     */
    fun isAdultCategory(name: String?): Boolean {
        if (name == null) return false
        val lowerName = name.lowercase()
        // Substring match, except "hot", which must stand as a word ("Hotel" stays); null is never
        // treated as adult.
        return hotWord.containsMatchIn(lowerName) ||
                lowerName.contains("adult") ||
                lowerName.contains("xxx") ||
                lowerName.contains("18+") ||
                lowerName.contains("playboy") ||
                lowerName.contains("only fans") ||
                lowerName.contains("onlyfans") ||
                lowerName.contains("privacy")
    }

    /**
     * Determina se um canal individual pertence a uma categoria adulta
     * ou se chegou com marcação de conteúdo adulto no meio do nome do canal.
     */
    fun isAdultContent(name: String?): Boolean {
        if (name == null) return false
        val lowerName = name.lowercase()
        
        // Spaces around "xxx" and "hot" require them as separate words inside the name, but the
        // final category check still matches "xxx" anywhere.
        return lowerName.contains(" xxx ") || 
               lowerName.startsWith("xxx") || 
               lowerName.contains("18+") || 
               lowerName.contains("playboy") ||
               lowerName.contains("adult") ||
               lowerName.contains(" hot ") || 
               lowerName.contains("[18+]") ||
               lowerName == "hot" ||
               lowerName.contains("only fans") ||
               lowerName.contains("onlyfans") ||
               lowerName.contains("privacy") ||
               isAdultCategory(name)
    }
}
