/*
 * Turns system properties into one start intent and builds that activity under Robolectric. It
 * lets the main looper run for three seconds, prints the visible texts and any showing dialog, and
 * draws the screen to a PNG. If the activity finished itself and started another of this app's
 * activities, that intent becomes the next screen. The loop stops after six screens, when nothing
 * is started, or when the screen stays open.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as a tap does (README, "Run the app"): the manifest's LAUNCHER
 * activity, or -Dactivity=CLASS with -Daction, -Ddata and -Dextras=key=value,...; -Dgrant=all or
 * PERMISSION,... grants permissions first. Follows the screens that each one opens in its place,
 * prints the texts shown and writes target/screen-N.png. Not a test: Surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val grant = System.getProperty("grant", "")
        // "all" takes every permission the manifest requests. Otherwise short names get the
        // android.permission. prefix, so READ_CALL_LOG becomes android.permission.READ_CALL_LOG,
        // and dotted names are kept as they are.
        val permissions = if (grant == "all") app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions.orEmpty()
        else grant.split(',').filter { it.isNotBlank() }.map { if ('.' in it) it else "android.permission.$it" }.toTypedArray()
        shadowOf(app).grantPermissions(*permissions)

        var intent = Intent(System.getProperty("action", Intent.ACTION_MAIN))
        System.getProperty("data")?.let { intent.data = Uri.parse(it) }
        // Pairs without "=" are dropped, and a value is all the text after the first "=", always
        // as a String: "a=b=c" gives a = "b=c".
        System.getProperty("extras", "").split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        // A short name is taken from the app's activity package; without the property the first
        // LAUNCHER activity is used.
        val name = System.getProperty("activity")?.let { if ('.' in it) it else "com.rallevo.callyzerpro.activity.$it" }
            ?: app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.packageName), 0).first().activityInfo.name
        intent.setClassName(app, name)

        // At most six screens, so a loop between screens still ends.
        for (screen in 1..6) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            // Three seconds of main-looper time let delayed posts run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            println("== screen $screen: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
            texts(activity.window.decorView).forEach { println("  $it") }
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.let { d ->
                println("  [dialog]"); texts(d.window!!.decorView).forEach { println("  $it") }
            }
            // A finished activity is not drawn.
            if (!activity.isFinishing) png(activity.window.decorView, "screen-$screen.png")
            val next = shadowOf(activity).nextStartedActivity ?: break
            println("  -> starts ${next.component?.className ?: next.action + " " + next.dataString}")
            // A new screen is followed only when it replaced this one inside the app; a screen
            // opened on top, or another app's screen, ends the run.
            if (!activity.isFinishing || next.component?.packageName != app.packageName) break
            intent = next
        }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and views with no on-screen area add nothing.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun png(view: View, file: String) {
        try {
            // Width and height are at least 1, since createBitmap rejects zero sizes, which a view
            // that was never laid out has.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target", file)
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  png: ${out.path}")
        } catch (e: Throwable) {
            println("  no png (Robolectric's native graphics: $e)")
        }
    }
}
