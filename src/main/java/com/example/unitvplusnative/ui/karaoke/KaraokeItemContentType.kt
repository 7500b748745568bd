package com.example.unitvplusnative.ui.karaoke

/** Índice → tipo de conteúdo do item nessa posição da lista. */
class KaraokeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, so the list must match the grid's item count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
