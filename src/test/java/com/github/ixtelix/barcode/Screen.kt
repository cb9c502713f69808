package com.github.ixtelix.barcode

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.view.children
import com.github.ixtelix.barcode.ui.view.MyPreview
import androidx.compose.ui.platform.AndroidUiDispatcher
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
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor
import java.time.Duration

/**
 * Reads and works the Compose windows shown (the activity's and its popups') through their
 * ViewRootForTest, as no Compose test library is served here.
 */
object Screen {
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        // Registered when Screen is first used, so every Compose root created after that is
        // recorded.
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
    }

    /**
     * Starts MainActivity as Android does. The Choreographer is paused so that frames (and the
     * scan tab's endless animations) run only as the clock moves.
     */
    fun launch(): ActivityController<MainActivity> {
        ShadowChoreographer.setPaused(true)
        roots.clear()
        // Compose keeps the first test's Choreographer, which Robolectric has since reset.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (owner in listOf(dispatcher, dispatcher.frameClock)) {
            ReflectionHelpers.setField(owner, "choreographer", Choreographer.getInstance())
        }
        // If left true from an earlier test, these would mark a dispatch as already scheduled on
        // the old Choreographer, and none would be posted to the new one.
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        // FileProvider keeps the first test's cache folder, which Robolectric has since replaced.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Settles after setup so the first composition and the stored settings have arrived before
        // the test reads the screen.
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
    }

    /** Answers the last permission prompt (the camera's at the start) as a user who allows it. */
    fun allow(activity: Activity) {
        // Without a pending prompt, e.g. with the camera already granted, there is nothing to
        // answer.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size))
        // The framework delivers permission answers under this key, so the activity gets them as a
        // permission result.
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer
        )
        settle()
    }

    /** The first view of the type in the activity's window (the scan tab's preview, the banner). */
    inline fun <reified T : View> view(activity: Activity): T? =
        generateSequence(listOf(activity.window.decorView)) { level ->
            level.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<T>().firstOrNull()

    fun preview(activity: Activity): MyPreview? = view(activity)

    /** The framework camera that the scan tab opened, through Robolectric's shadow. */
    fun camera(activity: Activity): Camera? = preview(activity)?.cameraScan()?.let { scan ->
        MyCameraScan::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scan) as Camera?
    }

    /** Lets the main looper run, transitions included. */
    fun settle(millis: Long = 1000) {
        // The default 1000 ms gives 20 steps of 50 ms; anything under 50 ms runs no step at all.
        repeat((millis / 50).toInt()) {
            Thread.sleep(2) // for the work on other threads (DataStore, decoding) to come back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Waits out a button's debounce window (400 ms of real time), so that it takes a tap again. */
    fun pastDebounce() {
        // 450 ms clears the 400 ms debounce window with a 50 ms margin.
        Thread.sleep(450)
        settle(100)
    }

    /** Settles until the condition holds, giving other threads real time too. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up after 20 s without failing, leaving the caller's assertion to report it.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            settle(100)
        }
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach(::walk)
        }
        // Closed popups leave detached roots; dropping them keeps their text out of the results.
        roots.removeAll { !it.view.isAttachedToWindow }
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and content descriptions shown, in tree order. */
    fun texts(): List<String> = nodes().flatMap(::labels)

    private fun lineage(node: SemanticsNode) = generateSequence(node) { it.parent }

    /** Taps the last node holding the label that is clickable, or is inside a clickable one. */
    fun click(label: String) {
        // Takes the last match first, so a label in a popup, whose root is created later, wins
        // over the same label beneath it.
        nodes().filter { label in labels(it) }.reversed()
            .firstNotNullOf { node -> lineage(node).firstOrNull { SemanticsActions.OnClick in it.config } }
            .config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /**
     * Takes Selected from the node or from the nearest ancestor that sets it.
     */
    fun isSelected(label: String) = nodes().filter { label in labels(it) }.any { node ->
        lineage(node).firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.Selected) } == true
    }

    fun type(text: String) {
        // Types into the first editable node in tree order.
        nodes().first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }
}
