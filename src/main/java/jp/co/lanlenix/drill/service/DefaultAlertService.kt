package jp.co.lanlenix.drill.service

import android.app.AlertDialog

import jp.co.lanlenix.drill.MainActivity

class DefaultAlertService: AlertService {
    override fun showAlert(title: String, message: String) {
        // The dialog is attached to MainActivity.getInstance(), and OK only dismisses it.
        AlertDialog.Builder(MainActivity.getInstance()).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton("OK") { _, _ -> }
        }.create().show()
    }
}
