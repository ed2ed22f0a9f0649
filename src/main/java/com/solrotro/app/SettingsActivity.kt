/*
 * Settings screen that reads and writes reminder, currency and user values in the "BlessingsPrefs"
 * shared preferences and drives ReminderReceiver scheduling. Turning the reminder switch on runs a
 * chain: notification permission on Android 13+, then the exact-alarm check on Android 12+, and
 * only then scheduleReminder. The Save button stores the day and time and reschedules only while
 * the switch is on. Feedback is handed to TelegramWorker through WorkManager. QR images picked by
 * the user are copied into the app's files directory for the slot held in activeQrTarget. Account
 * deletion goes through DatabaseHelper, then clears the preferences and restarts at LoginActivity
 * in a fresh task.
 */
package com.solrotro.app

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingsActivity : AppCompatActivity() {

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. The callback reads activeQrTarget when the result arrives,
     * not when the picker opened, so the slot set by the long-press (or restored in onCreate)
     * decides which file is written. A null uri means the user backed out, and nothing is saved.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            saveQrImage(uri, activeQrTarget)
        }
    }
    /**
     * Set to 1 or 2 by the icon long-press handlers just before the picker launches, and written
     * to the saved state bundle in onSaveInstanceState.
     */
    private var activeQrTarget = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across a process restart while the picker is open, so the image still goes to its target.
        activeQrTarget = savedInstanceState?.getInt("activeQrTarget") ?: 0
        
        // Lets content draw behind the system bars, which is why the inset listener below must pad
        // the bottom navigation.
        setupSystemBarColor()
        setContentView(R.layout.activity_settings)

        // Adds the navigation bar height as bottom padding so the nav container is not hidden
        // under the bar. The insets are returned unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bottomNavContainer)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(bottom = systemBars.bottom)
            insets
        }

        val switchReminders = findViewById<SwitchCompat>(R.id.switchReminders)
        val tvReminderDay = findViewById<TextView>(R.id.tvReminderDayValue)
        val tvReminderTime = findViewById<TextView>(R.id.tvReminderTimeValue)
        val btnSave = findViewById<View>(R.id.btnSaveReminder)

        // The feedback, deletion and permission-result paths open this same file, and each key is
        // a literal string repeated at every use, so renaming a key means changing every
        // occurrence.
        val prefs = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)

        // The stored day is the display string itself, read from the label at save time. The first
        // entry is also the default when nothing is saved.
        val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

        val isEnabled = prefs.getBoolean("remindersEnabled", false)
        switchReminders.isChecked = isEnabled
        // The Save button is disabled and drawn at half opacity while reminders are off. The
        // switch listener applies the same rule, so the two places must stay in step.
        btnSave.isEnabled = isEnabled
        btnSave.alpha = if (isEnabled) 1.0f else 0.5f

        // Currency Setup
        val tvCurrency = findViewById<TextView>(R.id.tvCurrencyValue)
        val btnSaveCurrency = findViewById<View>(R.id.btnSaveCurrency)
        // The currency is stored as the full label, such as "₱ (PHP)", not as a code. "None" is
        // both the default and the first option.
        val savedCurrency = prefs.getString("appCurrency", "None")
        tvCurrency.text = savedCurrency ?: "None"
        
        val currencyOptions = listOf("None", "₱ (PHP)", "$ (USD)", "€ (EUR)", "£ (GBP)", "¥ (JPY)", "₩ (KRW)", "₹ (INR)", "A$ (AUD)", "C$ (CAD)")
        
        // Picking only changes the label. The value is persisted when btnSaveCurrency reads the
        // label back.
        tvCurrency.setOnClickListener {
            showListPicker("Select Currency", currencyOptions) { selected ->
                tvCurrency.text = selected
            }
        }
        
        btnSaveCurrency.setOnClickListener {
            val newCurrency = tvCurrency.text.toString()
            prefs.edit().putString("appCurrency", newCurrency).apply()
            Toast.makeText(this, "Currency saved: $newCurrency", Toast.LENGTH_SHORT).show()
        }

        // Turns a 24-hour "HH:mm" string into the "hh:mm a" form the time picker writes; for
        // example "14:05" becomes "02:05 PM" in an English locale. Any parse failure returns the
        // input unchanged, which is how the migration below tells that nothing was converted. The
        // AM/PM marker text comes from the default locale.
        fun formatTo12Hr(time: String): String {
            return try {
                val parts = time.split(":")
                // A value with no colon cannot be split into hour and minute and is returned as
                // is.
                if (parts.size < 2) return time
                val hour = parts[0].toInt()
                val minute = parts[1].toInt()
                val cal = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                }
                SimpleDateFormat("hh:mm a", Locale.getDefault()).format(cal.time)
            } catch (e: Exception) {
                time
            }
        }

        val savedDay = prefs.getString("reminderDay", days[0]) ?: days[0]
        // The default is already in 12-hour form, so a fresh install skips the migration.
        var savedTime = prefs.getString("reminderTime", "08:00 AM") ?: "08:00 AM"

        // Migration: Convert old 24h format to 12h if necessary
        if (!savedTime.contains("AM") && !savedTime.contains("PM")) {
            // The value is rewritten only when the conversion produced something new. An
            // unparseable value stays stored and is shown unchanged.
            val migrated = formatTo12Hr(savedTime)
            if (migrated != savedTime) {
                try {
                    prefs.edit().putString("reminderTime", migrated).apply()
                } catch (e: Exception) {
                    // Ignore write errors
                }
                savedTime = migrated
            }
        }

        tvReminderDay.text = savedDay
        tvReminderTime.text = savedTime

        tvReminderDay.setOnClickListener {
            showListPicker("Select Day", days) { tvReminderDay.text = it }
        }

        tvReminderTime.setOnClickListener {
            // Only the label is updated here. The chosen time is stored when the Save button is
            // pressed.
            showTimePicker(tvReminderTime)
        }

        val tvFeedback = findViewById<TextView>(R.id.tvFeedback)
        tvFeedback.setOnClickListener {
            showFeedbackDialog()
        }

        val tvPrivacyPolicy = findViewById<TextView>(R.id.tvPrivacyPolicy)
        tvPrivacyPolicy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/solrotro/privacy.html"))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tvDataSafety).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/solrotro/data-safety.html"))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tvDeleteAccount).setOnClickListener {
            showDeleteAccountConfirmation()
        }

        val tvTerms = findViewById<TextView>(R.id.tvTerms)
        tvTerms.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/solrotro/terms.html"))
            startActivity(intent)
        }

        setupBottomNavigation(R.id.navSettings)

        // The preference is written before any permission check, so a denied request must be
        // rolled back in onRequestPermissionsResult. Setting isChecked from code also fires this
        // listener: the rollback there comes back through the else branch, cancelling the reminder
        // and showing the "OFF" toast.
        switchReminders.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("remindersEnabled", isChecked).apply()
            btnSave.isEnabled = isChecked
            btnSave.alpha = if (isChecked) 1.0f else 0.5f
            
            if (isChecked) {
                // Scheduling happens only at the end of this chain, after the permission result or
                // immediately when nothing needs asking.
                checkAndRequestReminders()
            } else {
                ReminderReceiver.cancelReminder(this)
                Toast.makeText(this, "Notifications turned OFF", Toast.LENGTH_SHORT).show()
            }
        }

        btnSave.setOnClickListener {
            val day = tvReminderDay.text.toString()
            val time = tvReminderTime.text.toString()
            // apply() updates the in-memory preferences at once, so any read of this file in the
            // same process after this block, including during scheduleReminder, sees the new day
            // and time. The repeat value is always "Weekly".
            prefs.edit().apply {
                putString("reminderDay", day)
                putString("reminderTime", time)
                putString("reminderRepeat", "Weekly")
                apply()
            }
            // With the switch off the values are only stored; turning the switch on later
            // schedules through checkAndRequestReminders.
            if (switchReminders.isChecked) {
                ReminderReceiver.scheduleReminder(this)
            }
            Toast.makeText(this, "Reminder saved: $day at $time", Toast.LENGTH_SHORT).show()
        }

        val btnShareApp = findViewById<View>(R.id.btnShareApp)
        btnShareApp.setOnClickListener {
            shareAppLink()
        }

        val llFacebookPage: View = findViewById(R.id.llFacebookPage)
        llFacebookPage.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/developerpage/"))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Could not open Facebook Page", Toast.LENGTH_SHORT).show()
            }
        }

        setupGcashCollapsible()
        
        // The safe call skips the animation if the layout has no such icon.
        findViewById<ImageView>(R.id.ivNavSettings)?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_out))
    }

    /**
     * setCancelable(false) means the back key and outside taps do nothing; only Cancel or a
     * successful submit closes the dialog. When a user id is stored, name and email are prefilled
     * from DatabaseHelper; -1 means no user, and the fields start empty. Both stay editable.
     */
    private fun showFeedbackDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_feedback)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val etFullName = dialog.findViewById<EditText>(R.id.etFeedbackFullName)
        val etEmail = dialog.findViewById<EditText>(R.id.etFeedbackEmail)
        val etMessage = dialog.findViewById<EditText>(R.id.etFeedbackMessage)
        val rbStars = dialog.findViewById<RatingBar>(R.id.rbFeedbackStars)
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmitFeedback)
        val btnCancel = dialog.findViewById<View>(R.id.btnCancelFeedback)

        val prefs = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", -1)
        val dbHelper = DatabaseHelper(this)

        if (userId != -1) {
            etFullName.setText(dbHelper.getUserFullName(userId))
            etEmail.setText(dbHelper.getUserEmail(userId))
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSubmit.setOnClickListener {
            val feedback = etMessage.text.toString().trim()
            val rating = rbStars.rating

            // Only the message is required. A zero-star rating and a blank name or email are
            // accepted.
            if (feedback.isEmpty()) {
                etMessage.error = "Please enter your feedback"
                return@setOnClickListener
            }

            // Delivery runs in the background, so the thank-you dialog appears as soon as the work
            // is enqueued, whether or not sending later succeeds.
            sendFeedbackToTelegram(etFullName.text.toString(), etEmail.text.toString(), feedback, rating)
            dialog.dismiss()
            showThankYouDialog()
        }

        dialog.show()
    }

    /**
     * Packs the fields into WorkManager Data under fixed keys, with type "feedback", for
     * TelegramWorker to read. Data is capped at 10240 bytes, and build() throws
     * IllegalStateException when a very long message exceeds that.
     */
    private fun sendFeedbackToTelegram(name: String, email: String, feedback: String, rating: Float) {
        val data = Data.Builder()
            .putString("type", "feedback")
            .putString("name", name)
            .putString("email", email)
            .putString("feedback", feedback)
            .putFloat("rating", rating)
            .build()

        val request = OneTimeWorkRequest.Builder(TelegramWorker::class.java)
            .setInputData(data)
            .build()

        // No constraints are set, so WorkManager may start the work at once. The request is
        // persisted and outlives this activity.
        WorkManager.getInstance(applicationContext).enqueue(request)
    }

    private fun showThankYouDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Reuses the confirmation layout with a tinted star icon, and hides its Cancel button so
        // OK is the only action.
        dialog.findViewById<ImageView>(R.id.dialogIcon).apply {
            setImageResource(android.R.drawable.btn_star_big_on)
            setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.brand_primary))
        }
        dialog.findViewById<TextView>(R.id.dialogTitle).text = "Thank You!"
        dialog.findViewById<TextView>(R.id.dialogMessage).text = "Thank you for your feedback! This will help us do our work even better. God bless!"
        
        dialog.findViewById<View>(R.id.btnDialogCancel).visibility = View.GONE
        dialog.findViewById<Button>(R.id.btnDialogOk).apply {
            text = "OK"
            setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    /**
     * Stored or bundled QR images are loaded first. Tapping an account row toggles its image
     * between visible and gone, and long-pressing the small icon starts the picker for that slot.
     */
    private fun setupGcashCollapsible() {
        val llAccount1: View = findViewById(R.id.llGcashAccount1)
        val ivQr1: ImageView = findViewById(R.id.ivGcashQr1)
        val ivIcon1: ImageView = findViewById(R.id.ivQrIcon1)

        val llAccount2: View = findViewById(R.id.llGcashAccount2)
        val ivQr2: ImageView = findViewById(R.id.ivGcashQr2)
        val ivIcon2: ImageView = findViewById(R.id.ivQrIcon2)

        loadStoredQr(ivQr1, 1)
        loadStoredQr(ivQr2, 2)

        llAccount1.setOnClickListener {
            ivQr1.visibility = if (ivQr1.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        llAccount2.setOnClickListener {
            ivQr2.visibility = if (ivQr2.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        ivIcon1.setOnLongClickListener {
            activeQrTarget = 1
            pickImageLauncher.launch("image/*")
            Toast.makeText(this, "Select new QR Code for Account 1", Toast.LENGTH_SHORT).show()
            true
        }

        ivIcon2.setOnLongClickListener {
            activeQrTarget = 2
            pickImageLauncher.launch("image/*")
            Toast.makeText(this, "Select new QR Code for Account 2", Toast.LENGTH_SHORT).show()
            true
        }
    }

    /**
     * A user-picked file in filesDir takes precedence over the bundled drawable. The drawable is
     * looked up by name; a result of 0 means none exists, and the view keeps what the layout set.
     */
    private fun loadStoredQr(imageView: ImageView, target: Int) {
        val file = File(filesDir, "custom_gcash_qr$target.png")
        if (file.exists()) {
            // ImageView ignores setImageURI when given the URI it already shows, so clearing it
            // first forces the possibly overwritten file to be decoded again.
            imageView.setImageURI(null)
            imageView.setImageURI(Uri.fromFile(file))
        } else {
            val resId = resources.getIdentifier("gcash_qr$target", "drawable", packageName)
            if (resId != 0) imageView.setImageResource(resId)
        }
    }

    /**
     * Copies the picked content into the slot's file, replacing earlier content, then refreshes
     * and reveals the matching image. Any exception while opening or copying ends in the failure
     * toast.
     */
    private fun saveQrImage(uri: Uri, target: Int) {
        val file = File(filesDir, "custom_gcash_qr$target.png")
        try {
            val inputStream = contentResolver.openInputStream(uri)
            val outputStream = FileOutputStream(file)
            inputStream?.use { input ->
                outputStream.use { output ->
                    input.copyTo(output)
                }
            }
            // Target 1 picks the first image view; every other value picks the second.
            val viewId = if (target == 1) R.id.ivGcashQr1 else R.id.ivGcashQr2
            val imageView = findViewById<ImageView>(viewId)
            imageView.setImageURI(null)
            imageView.setImageURI(Uri.fromFile(file))
            imageView.visibility = View.VISIBLE // Auto-show on update
            Toast.makeText(this, "QR Code updated!", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Failed to save QR code", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only POST_NOTIFICATIONS is checked, and only on Android 13 (TIRAMISU) and later. Earlier
     * versions go straight to the exact-alarm check. Request code 101 is matched in
     * onRequestPermissionsResult.
     */
    private fun checkAndRequestReminders() {
        val permissionsNeeded = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        if (permissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toTypedArray(), 101)
        } else {
            checkExactAlarmAndSchedule()
        }
    }

    /**
     * On Android 12 and later, scheduling stops here when exact alarms are not allowed; the dialog
     * is shown and the switch and preference stay on. On older versions no check is needed.
     */
    private fun checkExactAlarmAndSchedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!alarmManager.canScheduleExactAlarms()) {
                showExactAlarmDialog()
                return
            }
        }
        ReminderReceiver.scheduleReminder(this)
        Toast.makeText(this, "Notifications turned ON", Toast.LENGTH_SHORT).show()
    }

    /**
     * The Settings button opens this app's exact-alarm page using a package URI. If no activity
     * handles that intent, the general settings screen opens instead. Cancel only closes the
     * dialog.
     */
    private fun showExactAlarmDialog() {
        AlertDialog.Builder(this)
            .setTitle("Exact Alarm Permission")
            .setMessage("To ensure your reminders arrive exactly at the scheduled time, please allow the app to schedule exact alarms in the system settings.")
            .setPositiveButton("Settings") { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                            data = Uri.fromParts("package", packageName, null)
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Fallback to the general settings screen
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showComplianceDialog(title: String, content: String) {
        val dialog = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_terms)
        
        val tvTitle: TextView = dialog.findViewById(R.id.dialogTitle)
        val tvMessage: TextView = dialog.findViewById(R.id.dialogMessage)
        val btnOk: Button = dialog.findViewById(R.id.btnDialogOk)

        tvTitle.text = title
        tvMessage.text = content.replace("#", "").trim()

        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * White bars with the light-appearance flags set, so the system draws dark icons on them.
     */
    private fun setupSystemBarColor() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.WHITE
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true
    }

    /**
     * The picker opens at the current clock time, not the saved reminder time, with the 24-hour
     * view off. For h=14 and m=5 the label becomes "02:05 PM", the same form formatTo12Hr
     * produces, so the migration check recognises it.
     */
    private fun showTimePicker(target: TextView) {
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        TimePickerDialog(this, R.style.CalendarDialogTheme, { _, h, m ->
            val selectedTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, h)
                set(Calendar.MINUTE, m)
            }
            val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
            target.text = format.format(selectedTime.time)
        }, hour, minute, false).show()
    }

    /**
     * which is an index into items, so the callback receives exactly the string shown at that
     * position.
     */
    private fun showListPicker(title: String, items: List<String>, onSelected: (String) -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> onSelected(items[which]) }
            .show()
    }

    /**
     * OK runs the deletion before dismissing; there is no undo step after this dialog.
     */
    private fun showDeleteAccountConfirmation() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.dialogTitle).text = "Delete Account"
        dialog.findViewById<TextView>(R.id.dialogMessage).text = "Are you sure you want to delete your account? This will permanently wipe all your earnings, funds, and profile data. This action cannot be undone."
        
        dialog.findViewById<Button>(R.id.btnDialogOk).setOnClickListener {
            performAccountDeletion()
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btnDialogCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Works only with a stored user id. On success the whole preferences file is cleared (user id,
     * reminder and currency settings), the alarm is cancelled, and LoginActivity starts with
     * CLEAR_TASK and NEW_TASK so the old back stack is gone. On failure nothing is changed.
     */
    private fun performAccountDeletion() {
        val prefs = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", -1)
        if (userId != -1) {
            val dbHelper = DatabaseHelper(this)
            if (dbHelper.deleteAccount(userId)) {
                prefs.edit().clear().apply()
                ReminderReceiver.cancelReminder(this)
                Toast.makeText(this, "Account deleted successfully", Toast.LENGTH_LONG).show()
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                Toast.makeText(this, "Error deleting account. Please try again.", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "User not found.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Pairs with the restore in onCreate, so a pending picker result still reaches its slot after
     * the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("activeQrTarget", activeQrTarget)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            // Only one permission is ever requested, so index 0 is its result. An empty array, as
            // when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkExactAlarmAndSchedule()
            } else {
                // Turning the switch off here fires its listener, which cancels the reminder. The
                // explicit write keeps the preference false either way.
                findViewById<SwitchCompat>(R.id.switchReminders).isChecked = false
                getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE).edit().putBoolean("remindersEnabled", false).apply()
                Toast.makeText(this, "Notification permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens the system chooser with a fixed subject and message, so the user picks which app
     * shares it.
     */
    private fun shareAppLink() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Blessings Wallet")
            putExtra(Intent.EXTRA_TEXT, "Track your blessings with Blessings Wallet! Download it here: https://developer.example/solrotro")
        }
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }
}
