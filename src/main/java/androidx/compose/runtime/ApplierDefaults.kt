/*
 * Defines do-nothing onBeginChanges and onEndChanges extensions on any Applier, callable only
 * within ApplierDefaults scope.
 */
package androidx.compose.runtime

object ApplierDefaults {
    fun <N> Applier<N>.onBeginChanges() {}
    fun <N> Applier<N>.onEndChanges() {}
}
