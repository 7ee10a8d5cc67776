package ch.belvavio.core

import java.util.Date
import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * Whole minutes from one date to the other, negative when to is before from; a part minute is
     * dropped.
     */
    fun minuteDiff(from: Date, to: Date): Long {
        // E.g. 90 000 ms apart gives 1, and -90 000 ms gives -1, since the conversion truncates
        // toward zero.
        return TimeUnit.MILLISECONDS.toMinutes(to.time - from.time)
    }
}
