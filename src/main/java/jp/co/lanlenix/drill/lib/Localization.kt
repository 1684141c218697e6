/*
 * Looks up string resources in a chosen language and formats them, falling back to a default
 * instead of throwing.
 */
package jp.co.lanlenix.drill.lib

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import java.util.Locale
import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.model.Lang

fun translate(id: Int, lang: Lang, vararg arguments: String): String {
  val resources = getLocalizedResources(MainActivity.instance, lang.toLocale())
  val translation = try {
    resources.getString(id)
  } catch (e: RuntimeException) {
    Log.w("jp.co.lanlenix.drill", e.toString())
    "(missing translation)"
  }
  return try {
    String.format(translation, *arguments)
  } catch (e: IllegalArgumentException) {
    Log.w("jp.co.lanlenix.drill", e.toString())
    translation
  }
}

private fun getLocalizedResources(context: Context, desiredLocale: Locale?): Resources {
  // Copies the current configuration, so the app's own resources keep their locale.
  val conf = Configuration(context.resources.configuration)
  conf.setLocale(desiredLocale)
  val localizedContext = context.createConfigurationContext(conf)
  return localizedContext.resources
}

// Same JVM signature as translate(id, ...) otherwise.
@JvmName("translateId")
fun Int.translate(lang: Lang, vararg arguments: String): String = translate(this, lang, *arguments)
