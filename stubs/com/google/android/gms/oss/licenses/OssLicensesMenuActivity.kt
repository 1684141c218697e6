// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (Google Play services
// OSS licenses plugin), which is not served. It shows the title set before launch and a plain list
// naming the open-source libraries the app uses.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        val list = TextView(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        list.setPadding(padding, padding, padding, padding)
        list.text = LIBRARIES.joinToString("\n")
        val scrollView = ScrollView(this)
        scrollView.addView(list)
        setContentView(scrollView)
    }

    companion object {
        private var activityTitle: String? = null

        private val LIBRARIES = listOf(
            "AndroidX (Apache License 2.0)",
            "Material Components for Android (Apache License 2.0)",
            "Glide (BSD, MIT and Apache License 2.0)",
            "OkHttp (Apache License 2.0)",
            "SnakeYAML (Apache License 2.0)",
            "Android-Rate (MIT License)",
            "Realm Java (Apache License 2.0)",
            "Kotlin Standard Library (Apache License 2.0)"
        )

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
