/*
 * Drives the example under Robolectric through Screen and prints three semantics dumps: the first
 * page, the page with the menu open, and the page after Refresh, Show password and Open dialog
 * have been clicked. The style comes from the kit.style system property and defaults to Material3.
 * main can set that property from its first argument, runs the test through JUnitCore, prints the
 * trace of each failure, and exits with 0 on success and 1 otherwise.
 */
package com.elsalix.uikit.example

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/** Runs the example under Robolectric in the style given (LiquidGlass, Material3, Material3Expressive) and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class KitExampleRun {
    @Test
    fun run() {
        val style = System.getProperty("kit.style", "Material3")
        val intent = Intent(RuntimeEnvironment.getApplication(), KitExampleActivity::class.java)
            .putExtra(KitExampleActivity.EXTRA_STYLE, style)
        val screen = Screen(Robolectric.buildActivity(KitExampleActivity::class.java, intent).setup().get())
        screen.idle()
        println("=== $style: the page\n${screen.dump()}")
        // "Menu" is the right button's content description. Refresh is only in the tree while the
        // menu is open, so this click must come before clicking "Refresh".
        screen.click("Menu")
        println("=== $style: the menu open\n${screen.dump()}")
        screen.click("Refresh")
        screen.click("Show password")
        screen.click("Open dialog")
        println("=== $style: Refresh chosen, the password shown, the dialog open\n${screen.dump()}")
    }
}

fun main(args: Array<String>) {
    // An empty first argument is ignored, so the property keeps its current value or the Material3
    // default.
    args.firstOrNull()?.takeIf { it.isNotEmpty() }?.let { System.setProperty("kit.style", it) }
    val result = JUnitCore.runClasses(KitExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
