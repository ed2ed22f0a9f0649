package com.solrotro.app

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHelper(app)
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    private fun openSettings(): SettingsActivity {
        val dashboard = signInToDashboard("ruth", "ruth@example.com")
        dashboard.findViewById<View>(R.id.navSettings).performClick()
        return follow(dashboard) as SettingsActivity
    }

    @Test
    fun savedCurrencyShowsOnDashboardAndFunds() {
        val settings = openSettings()
        db.addEarning(prefs().getInt("userId", -1), "Salary", 1000.0, today)
        settings.findViewById<View>(R.id.tvCurrencyValue).performClick()
        pick("$ (USD)")
        assertFalse(prefs().contains("appCurrency"))
        settings.findViewById<View>(R.id.btnSaveCurrency).performClick()
        assertEquals("$ (USD)", prefs().getString("appCurrency", null))
        settings.findViewById<View>(R.id.navHome).performClick()
        assertEquals("$ 1,000", follow(settings).text(R.id.tvTotalBlessings))
        settings.findViewById<View>(R.id.navFunds).performClick()
        assertEquals("$ 100", follow(settings).text(R.id.tvBreakdownTithes))
    }

    @Test
    fun weeklyReminderIsSetMovedFiredAndCancelled() {
        val settings = openSettings()
        val switch = settings.findViewById<SwitchCompat>(R.id.switchReminders)
        switch.isChecked = true
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(settings).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        settings.onRequestPermissionsResult(101, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0))
        assertEquals("Exact Alarm Permission", (dialog() as androidx.appcompat.app.AlertDialog).findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertNull(alarms.nextScheduledAlarm)

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        switch.isChecked = false
        switch.isChecked = true
        val first = alarms.nextScheduledAlarm!!
        assertEquals(ReminderReceiver.nextReminderTime("Monday", "08:00 AM", System.currentTimeMillis()), first.triggerAtTime)

        settings.findViewById<View>(R.id.tvReminderDayValue).performClick()
        pick("Wednesday")
        settings.findViewById<View>(R.id.tvReminderTimeValue).performClick()
        val picker = dialog() as TimePickerDialog
        picker.updateTime(19, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        settings.findViewById<View>(R.id.btnSaveReminder).performClick()
        assertEquals("Reminder saved: Wednesday at 07:30 PM", ShadowToast.getTextOfLatestToast())
        assertEquals("07:30 PM", prefs().getString("reminderTime", null))
        assertEquals(1, alarms.scheduledAlarms.size)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(ReminderReceiver.nextReminderTime("Wednesday", "07:30 PM", System.currentTimeMillis()), alarm.triggerAtTime)

        alarm.operation!!.send()
        idle()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(app.getString(R.string.reminder_title), shadowOf(notification).contentTitle)
        assertEquals(1, alarms.scheduledAlarms.size)
        val open = shadowOf(notification.contentIntent).savedIntent
        Robolectric.buildActivity(DashboardActivity::class.java, open).setup()
        assertEquals("Faithful Stewardship", dialog().text(R.id.dialogTitle))

        switch.isChecked = false
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(prefs().getBoolean("remindersEnabled", true))
    }

    @Test
    fun linksOpenTheirPagesAndShareOpensAChooser() {
        val settings = openSettings()
        val links = mapOf(R.id.tvPrivacyPolicy to "https://developer.example/solrotro/privacy.html",
            R.id.tvDataSafety to "https://developer.example/solrotro/data-safety.html",
            R.id.tvTerms to "https://developer.example/solrotro/terms.html",
            R.id.llFacebookPage to "https://www.facebook.com/developerpage/")
        for ((id, address) in links) {
            settings.findViewById<View>(id).performClick()
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
        settings.findViewById<View>(R.id.btnShareApp).performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://developer.example/solrotro"))
    }

    @Test
    @Config(shadows = [UriImageView::class])
    fun qrCodesShowHideAndAPickedImageIsKept() {
        val settings = openSettings()
        val qr1 = settings.findViewById<ImageView>(R.id.ivGcashQr1)
        assertEquals(R.drawable.gcash_qr1, shadowOf(qr1.drawable).createdFromResId)
        settings.findViewById<View>(R.id.llGcashAccount1).performClick()
        assertEquals(View.VISIBLE, qr1.visibility)
        settings.findViewById<View>(R.id.llGcashAccount1).performClick()
        assertEquals(View.GONE, qr1.visibility)

        settings.findViewById<View>(R.id.ivQrIcon1).performLongClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(image) }
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val saved = File(app.filesDir, "custom_gcash_qr1.png")
        assertTrue(saved.readBytes().contentEquals(image))
        assertEquals("QR Code updated!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, qr1.visibility)
        assertEquals(Uri.fromFile(saved), qr1.tag)

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(Uri.fromFile(saved), again.findViewById<ImageView>(R.id.ivGcashQr1).tag)
        assertEquals(R.drawable.gcash_qr2, shadowOf(again.findViewById<ImageView>(R.id.ivGcashQr2).drawable).createdFromResId)
    }

    @Test
    fun deletingTheAccountWipesItsDataAndReturnsToLogin() {
        val settings = openSettings()
        val userId = prefs().getInt("userId", -1)
        db.addEarning(userId, "Salary", 10.0, today)
        db.addFund(userId, "Mission", 5.0)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        prefs().edit().putString("reminderDay", "Friday").commit()
        ReminderReceiver.scheduleReminder(settings)
        settings.findViewById<View>(R.id.tvDeleteAccount).performClick()
        assertEquals("Delete Account", dialog().text(R.id.dialogTitle))
        dialog().click(R.id.btnDialogOk)
        assertEquals(-1, db.getUserId("ruth"))
        assertTrue(db.getEarnings(userId).isEmpty() && db.getFunds(userId).isEmpty())
        assertTrue(prefs().all.isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val login = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
    }

    @Test
    fun oldTwentyFourHourReminderTimeIsMigrated() {
        signInToDashboard()
        prefs().edit().putString("reminderTime", "19:05").commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("07:05 PM", settings.text(R.id.tvReminderTimeValue))
        assertEquals("07:05 PM", prefs().getString("reminderTime", null))
    }
}

/** Robolectric's legacy graphics cannot decode an image file, so this records the shown URI in the view's tag. */
@Implements(ImageView::class)
class UriImageView : ShadowView() {
    @RealObject
    lateinit var image: ImageView

    @Implementation
    fun setImageURI(uri: Uri?) {
        image.tag = uri
    }
}
