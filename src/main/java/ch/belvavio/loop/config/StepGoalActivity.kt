/*
 * Lets the user edit the step goal, prefilled from the saved preference. A valid entry is saved
 * and returned as RESULT_OK before finishing, while invalid input only shows a warning toast and
 * keeps the screen open.
 */
package ch.belvavio.loop.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.loop.R
import kotlinx.android.synthetic.main.activity_step_goal.*

class StepGoalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_goal)
        etGoal.setText(PreferenceHelper.getStepGoal(this@StepGoalActivity).toString())
        btOkay.setOnClickListener {
            val stepGoal = etGoal.text.toString().trim()
            val goal = stepGoal.toIntOrNull()
            // Accepts whole numbers from 1 to 99999999: blank, non-numeric or beyond-Int text
            // parses to null, and "0" or "-5" fail the bounds.
            if (goal != null && goal > 0 && goal <= 99999999) {
                PreferenceHelper.saveStepGoal(this@StepGoalActivity, goal)
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                RepeatSafeToast.show(applicationContext, getString(R.string.input_step_warning))
            }
        }
    }
}
