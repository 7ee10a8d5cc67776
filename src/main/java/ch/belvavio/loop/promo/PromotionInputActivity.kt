package ch.belvavio.loop.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.DataSender
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.loop.R
import com.google.android.gms.wearable.DataMap
import kotlinx.android.synthetic.main.activity_promotion_input.*

/**
 * Sends a promotion code to the phone. It grants nothing itself; premium stays as the billing
 * says.
 */
class PromotionInputActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_input)

        // An empty code after trimming shows a warning and keeps the screen open.
        btOkay.setOnClickListener {
            val code = etPromotion.text.toString().trim()
            if (code.isNotEmpty()) {
                val dataMap = DataMap()
                dataMap.putString("code", code)
                // The screen closes with RESULT_OK as soon as the code is handed to DataSender; no
                // answer is awaited here.
                DataSender("/promotion", dataMap, applicationContext).start()
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                RepeatSafeToast.show(applicationContext, R.string.promotion_empty)
            }
        }
    }
}
