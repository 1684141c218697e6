package jp.co.lanlenix.drill.service

import android.app.AlertDialog

import jp.co.lanlenix.drill.MainActivity

class DefaultAlertService: AlertService {
    override fun showAlert(title: String, message: String) {
        // The dialog is attached to MainActivity.instance, and OK only dismisses it.
        AlertDialog.Builder(MainActivity.instance).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton("OK") { _, _ -> }
        }.create().show()
    }
}
