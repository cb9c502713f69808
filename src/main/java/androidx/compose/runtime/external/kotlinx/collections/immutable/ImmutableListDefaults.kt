package androidx.compose.runtime.external.kotlinx.collections.immutable

object ImmutableListDefaults {

    // Delegates to the list's own (possibly overridden) subList.
    fun <E> ImmutableList<E>.subList(fromIndex: Int, toIndex: Int): List<E> {
        return this.subList(fromIndex, toIndex)
    }

    /**
     * Wraps the receiver and bounds in ImmutableList.SubList so callers keep an ImmutableList
     * type.
     */
    fun <E> ImmutableList<E>.subListImmutable(fromIndex: Int, toIndex: Int): ImmutableList<E> {
        return ImmutableList.SubList(this, fromIndex, toIndex)
    }
}
