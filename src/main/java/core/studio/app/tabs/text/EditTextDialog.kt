/*
 * A dialog for entering text, laid out in code as the field above a Cancel and a Done button.
 * editText is public and is the same instance every time the dialog is shown. Both buttons clear
 * it, so each showing starts empty unless a caller fills editText first.
 */
package core.studio.app.tabs.text

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/** Asks for a text sticker's text; Done hands it to the listener, Cancel closes without it. */
class EditTextDialog(context: Context) : Dialog(context) {

    fun interface OnTextListener {
        fun onTextSubmitted(text: String)
    }

    val editText = EditText(context)
    private var listener: OnTextListener? = null

    fun setOnTextListener(listener: OnTextListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val done = Button(context).apply {
            text = "Done"
            setOnClickListener {
                // Empty text is passed on as well; nothing here checks for it.
                listener?.onTextSubmitted(editText.text.toString())
                // The field is cleared only after the listener has read the text.
                editText.text.clear()
                dismiss()
            }
        }
        val cancel = Button(context).apply {
            text = "Cancel"
            setOnClickListener {
                editText.text.clear()
                dismiss()
            }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 24, 24, 24)
            addView(editText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(LinearLayout(context).apply {
                addView(cancel)
                addView(done)
            })
        })
    }
}
