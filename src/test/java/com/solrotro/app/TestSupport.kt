package com.solrotro.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app as a launcher does: the MAIN/LAUNCHER activity from the manifest. */
fun launchApp(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** Builds and resumes the activity that [from] started last, as Android would. */
fun follow(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity!!
    @Suppress("UNCHECKED_CAST")
    val target = Class.forName(intent.component!!.className) as Class<out Activity>
    return Robolectric.buildActivity(target, intent).setup().get()
}

/** Signs a new user in from the launcher and returns the dashboard it hands over to. */
fun signInToDashboard(nickname: String = "ruth", email: String = "ruth@example.com"): DashboardActivity {
    val login = launchApp()
    login.findViewById<EditText>(R.id.etNickname).setText(nickname)
    login.findViewById<EditText>(R.id.etEmail).setText(email)
    login.findViewById<Button>(R.id.btnGetStarted).performClick()
    dialog().findViewById<Button>(R.id.btnDialogOk).performClick()
    return follow(login) as DashboardActivity
}

fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Dialog.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

fun Dialog.click(id: Int) = assertEquals(true, findViewById<TextView>(id).performClick())

/** Picks an entry of the AppCompat list dialog shown last (period and currency choosers). */
fun pick(entry: String) {
    val list = (dialog() as androidx.appcompat.app.AlertDialog).listView
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == entry }
    list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    idle()
}

/** Runs what the main looper has queued, such as the handlers of dialog buttons. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
