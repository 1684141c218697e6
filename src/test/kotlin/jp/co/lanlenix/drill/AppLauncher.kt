package jp.co.lanlenix.drill

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the program the way it runs here (README): the API stand-in, then MainActivity under
 * Robolectric; saves a PNG of the screen (and of each dialog over it) and prints the texts on it.
 * Not part of the test run: `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val activity = AppRun.start()
        Thread.sleep(500)
        AppRun.idle()
        val out = File(System.getProperty("launch.out", "target/launch"))
        AppRun.screenshot(activity.window.decorView, File(out, "screen.png"))
        AppRun.dialogs(activity).forEachIndexed { i, dialog ->
            AppRun.screenshot(dialog.window!!.decorView, File(out, "dialog-$i.png"))
        }
        println("API stand-in: ${AppRun.server.baseUrl}")
        println("Screenshots: ${out.absolutePath}")
        println("Texts on screen:")
        AppRun.screenText(activity).forEach { println("  $it") }
    }
}
