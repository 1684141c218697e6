package jp.co.lanlenix.drill

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import apistandin.ApiStandInServer
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress

/**
 * Test helper: starts the app the way it runs here (the API stand-in on 127.0.0.1, apiBase pointed
 * at it by the drill.apiBase setting, MainActivity under Robolectric) and reads its screens.
 */
object AppRun {
    val server: ApiStandInServer by lazy {
        ApiStandInServer().also {
            it.start()
            System.setProperty("drill.apiBase", it.baseUrl)
        }
    }

    /** The last started activity's controller, to recreate it as the system would. */
    lateinit var controller: ActivityController<MainActivity>

    /** Starts from empty storage; [stored] may put data in storage first, as an earlier run would. */
    fun start(stored: () -> Unit = {}): MainActivity {
        server
        io.realm.RealmStore.tables.clear()
        stored()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    /** A server other than the stand-in, answering each path with a status and a body; gives its base URL. */
    fun answering(vararg answers: Pair<String, Pair<Int, String>>): String {
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { exchange ->
            val (status, body) = answers.toMap().getValue(exchange.requestURI.path)
            exchange.sendResponseHeaders(status, body.toByteArray().size.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        other.start()
        return "http://127.0.0.1:${other.address.port}"
    }

    /** Builds a service (which reads apiBase when it is made) against [base]. */
    fun <T> against(base: String, build: () -> T): T {
        System.setProperty("drill.apiBase", base)
        return try { build() } finally { System.setProperty("drill.apiBase", server.baseUrl) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (server calls answer on OkHttp's threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun top(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentByTag("baseFragment")

    fun dialogs(activity: MainActivity): List<Dialog> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog }.filter { it.isShowing }

    /** Every shown text under a view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    fun screenText(activity: MainActivity): List<String> =
        texts(activity.window.decorView) + dialogs(activity).flatMap { texts(it.window!!.decorView) }

    /** "WxH" of image bytes whose first pixel has the scanner stand-in's steel blue (JPEG may shift it a little); else null. */
    fun scannedImageSize(bytes: ByteArray): String? {
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val pixel = bitmap.getPixel(0, 0)
        val blue = listOf(Color.red(pixel) - 70, Color.green(pixel) - 130, Color.blue(pixel) - 180).all { Math.abs(it) <= 3 }
        return if (blue) "${bitmap.width}x${bitmap.height}" else null
    }

    fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
