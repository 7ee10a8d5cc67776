/*
 * Shows a title and message taken from the launching intent, and returns RESULT_OK with a confirm
 * flag only when OK is pressed; closing finishes without setting a result.
 */
package ch.belvavio.loop.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.loop.R
import kotlinx.android.synthetic.main.activity_confirm.*

class ConfirmDialog : AppCompatActivity() {
    // Extra keys shared with callers: the first two are read from the launching intent, the last
    // is written into the result intent.
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CONFIRM = "confirm"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm)

        titleView.text = intent.getStringExtra(EXTRA_TITLE)
        messageView.text = intent.getStringExtra(EXTRA_MESSAGE)

        okBtn.setOnClickListener {
            val result = Intent().putExtra(EXTRA_CONFIRM, true)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // Finishing without setResult gives the caller the default canceled result and no confirm
        // extra.
        closeBtn.setOnClickListener {
            finish()
        }
    }
}
