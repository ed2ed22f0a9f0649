/*
 * Posts the weekly reminder notification and keeps a single pending alarm for it. scheduleReminder
 * reads reminderDay and reminderTime from BlessingsPrefs, turns them into the next epoch time with
 * nextReminderTime, and gives AlarmManager a broadcast back to this receiver. onReceive then
 * notifies and calls scheduleReminder again, so each firing books the following week.
 * cancelReminder and scheduleReminder build the same PendingIntent through alarmIntent, which is
 * what lets one replace or remove the other's alarm.
 */
package com.solrotro.app

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The weekly reminder. SettingsActivity sets its alarm for the reminderDay and reminderTime saved
 * in BlessingsPrefs; when it fires, this posts a notification that opens the dashboard's popup and
 * sets the alarm for the next week.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Weekly reminder", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // FROM_NOTIFICATION is what makes the dashboard open its reminder popup, and CLEAR_TOP
        // clears any activities stacked above an existing dashboard in the task.
        val openDashboard = Intent(context, DashboardActivity::class.java)
            .putExtra("FROM_NOTIFICATION", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with UPDATE_CURRENT means every notification shares one PendingIntent
        // whose extras are refreshed, and from API 31 a mutability flag such as IMMUTABLE must be
        // given.
        val contentIntent = PendingIntent.getActivity(context, 0, openDashboard, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(context.getString(R.string.reminder_title))
            .setContentText(context.getString(R.string.reminder_content))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // The fixed id makes a new week's notification replace last week's if it is still showing.
        manager.notify(NOTIFICATION_ID, notification)
        // The repeat is always "Weekly", so the next alarm is the same day and time next week.
        scheduleReminder(context)
    }

    companion object {
        private const val CHANNEL_ID = "weekly_reminder"
        private const val NOTIFICATION_ID = 1001
        /**
         * DAYS and CALENDAR_DAYS are parallel lists: the index of the saved day name picks the
         * Calendar constant, so their order must stay matched.
         */
        private val DAYS = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
        private val CALENDAR_DAYS = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)

        /** Sets, or replaces, the alarm for the next saved day and time. */
        fun scheduleReminder(context: Context) {
            val prefs = context.getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
            // Missing preferences fall back to Monday at 08:00 AM.
            val day = prefs.getString("reminderDay", DAYS[0]) ?: DAYS[0]
            val time = prefs.getString("reminderTime", "08:00 AM") ?: "08:00 AM"
            val triggerAt = nextReminderTime(day, time, System.currentTimeMillis())
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From API 31, setting an exact alarm without the user's permission throws, so the
            // inexact call is used then; it may fire somewhat late but still wakes the device
            // while idle.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent(context))
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent(context))
            }
        }

        fun cancelReminder(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(alarmIntent(context))
        }

        /** The first moment after now that falls on day (Monday..Sunday) at time ("hh:mm a"). */
        fun nextReminderTime(day: String, time: String, now: Long): Long {
            // In the pattern, a is the AM/PM marker, so "08:00 PM" parses to HOUR_OF_DAY 20; only
            // the hour and minute of the parsed time are used.
            val parsed = Calendar.getInstance().apply { this.time = SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(time)!! }
            // Setting DAY_OF_WEEK moves within the current calendar week, so the result can land
            // before now.
            val next = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.DAY_OF_WEEK, CALENDAR_DAYS[DAYS.indexOf(day)])
                set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, parsed.get(Calendar.MINUTE))
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Example: now is a Wednesday at 10:00 and the saved day is Monday at 08:00 AM, in a
            // week that starts on Sunday. The fields give the Monday two days back, which is not
            // after now, so one week is added and the result is next Monday at 08:00. Because the
            // test is <= rather than <, a reminder due exactly now is booked a week later instead
            // of firing again at once.
            while (next.timeInMillis <= now) next.add(Calendar.WEEK_OF_YEAR, 1)
            return next.timeInMillis
        }

        /**
         * Scheduling and cancelling build this same broadcast, with the same target and request
         * code 0. The system therefore treats them as one alarm slot: a new schedule replaces the
         * old one and cancel removes it.
         */
        private fun alarmIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(context, 0, Intent(context, ReminderReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
