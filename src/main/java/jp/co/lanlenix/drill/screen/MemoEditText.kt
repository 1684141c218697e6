package jp.co.lanlenix.drill.screen

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The memo editor's text field; it adds nothing to EditText.
 */
class MemoEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)
