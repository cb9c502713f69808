package com.github.ixtelix.barcode

import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Reads and works the Compose windows shown (the activity's and its popups') through their
 * ViewRootForTest, as no Compose test library is served here.
 */
object Screen {
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
    }

    /**
     * Starts MainActivity as Android does. The Choreographer is paused so that frames (and the
     * scan tab's endless animations) run only as the clock moves.
     */
    fun launch(): ActivityController<MainActivity> {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
    }

    /** Lets the main looper run, transitions included. */
    fun settle(millis: Long = 1000) {
        repeat((millis / 50).toInt()) {
            Thread.sleep(2) // for the work on other threads (DataStore, decoding) to come back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach(::walk)
        }
        roots.removeAll { !it.view.isAttachedToWindow }
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and content descriptions shown, in tree order. */
    fun texts(): List<String> = nodes().flatMap(::labels)

    fun find(label: String): SemanticsNode = nodes().first { label in labels(it) }

    /** Taps the nearest clickable node holding the label. */
    fun click(label: String) {
        var node: SemanticsNode? = find(label)
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        checkNotNull(node) { "$label is not clickable" }.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    fun type(text: String) {
        nodes().first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    fun isSelected(label: String) = find(label).let { it.parent!!.config.getOrNull(SemanticsProperties.Selected) }
}
