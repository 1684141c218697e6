// Stand-in for com.scanlibrary.ScanActivity (a document scanner using the camera or the gallery),
// which is not served and needs a device. It plays the device's part in the plainest way: it
// makes a small solid-colour PNG in the app's cache folder and returns its file Uri as the
// "scannedResult" extra with RESULT_OK, then finishes. The app reads that Uri with
// contentResolver.openInputStream and BitmapFactory.decodeStream; a file Uri is used because
// Robolectric has no MediaStore content provider to serve a content Uri.
package com.scanlibrary

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import java.io.File

class ScanActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(70, 130, 180))
        val file = File(cacheDir, "scan-${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        setResult(RESULT_OK, Intent().putExtra("scannedResult", Uri.fromFile(file)))
        finish()
    }
}
