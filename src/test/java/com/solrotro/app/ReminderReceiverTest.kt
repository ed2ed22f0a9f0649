package com.solrotro.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReminderReceiverTest {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    private fun next(day: String, time: String) =
        format.format(ReminderReceiver.nextReminderTime(day, time, format.parse("2026-12-16 12:00")!!.time))

    @Test
    fun nextReminderFallsOnTheSavedDayAndTimeAfterNow() {
        assertEquals("2026-12-18 08:00", next("Friday", "08:00 AM"))
        assertEquals("2026-12-21 08:00", next("Monday", "08:00 AM"))
        assertEquals("2026-12-20 12:15", next("Sunday", "12:15 PM"))
        assertEquals("2026-12-16 19:30", next("Wednesday", "07:30 PM"))
        assertEquals("2026-12-23 09:00", next("Wednesday", "09:00 AM"))
        assertEquals("2026-12-23 12:00", next("Wednesday", "12:00 PM"))
    }
}
