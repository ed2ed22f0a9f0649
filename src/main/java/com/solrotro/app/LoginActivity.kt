/*
 * Signs in or registers a user from a nickname and an email, and stores the chosen user id in the
 * "BlessingsPrefs" preferences. If an id is already saved, onCreate goes straight to the dashboard
 * without showing the form. Otherwise the button looks up the email: a match signs into that id.
 * With no match, a nickname that is already a user is refused; any other nickname creates a new
 * account. saveUserAndRedirect saves the id and then shows a dialog whose OK button opens the
 * dashboard.
 */
package com.solrotro.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before setContentView, so returning users never see the form, and the
        // return skips the rest of onCreate.
        if (getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).getInt("userId", -1) != -1) {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
            return
        }
        setupSystemBarColor()
        setContentView(R.layout.activity_login)

        val etNickname = findViewById<EditText>(R.id.etNickname)
        val etEmail = findViewById<EditText>(R.id.etEmail)
        val cbNewsletter = findViewById<CheckBox>(R.id.cbNewsletter)
        val btnGetStarted = findViewById<Button>(R.id.btnGetStarted)
        val dbHelper = DatabaseHelper(this)

        btnGetStarted.setOnClickListener {
            val nickname = etNickname.text.toString().trim()
            val email = etEmail.text.toString().trim()

            // Both fields are required after trimming, so input made only of spaces fails.
            if (nickname.isNotEmpty() && email.isNotEmpty()) {
                // The code treats -1 as meaning no user has this email.
                val userId = dbHelper.getUserId(email)
                // If the email finds no user, a nickname that another account holds is refused
                // rather than signing into that account.
                val nicknameTaken = userId == -1 && dbHelper.getUserId(nickname) != -1

                if (userId != -1) {
                    saveUserAndRedirect(userId)
                } else if (nicknameTaken) {
                    showConfirmationDialog("Wait!", "That nickname is already taken. Please choose another.", isError = true)
                } else {
                    // The new account gets the nickname in both of its first two arguments and a
                    // fixed "N/A" as the last.
                    val added = dbHelper.addUser(nickname, nickname, email, "N/A")
                    if (added) {
                        // The id is read back by email because addUser only reports whether the
                        // insert worked.
                        val newId = dbHelper.getUserId(email)
                        // The newsletter choice is stored only when a new account is created; an
                        // existing user signing in does not save the checkbox.
                        getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).edit()
                            .putBoolean("newsletter_opt_in", cbNewsletter.isChecked)
                            .apply()
                        saveUserAndRedirect(newId)
                    } else {
                        showConfirmationDialog("Error", "Could not register. Please try again.", isError = true)
                    }
                }
            } else {
                showConfirmationDialog("Wait!", "Please enter both Nickname and Email", isError = true)
            }
        }
    }

    private fun saveUserAndRedirect(userId: Int) {
        // The saved userId is what the check in onCreate and the categories screen read to decide
        // who is signed in.
        getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).edit().apply {
            putInt("userId", userId)
            putBoolean("rememberMe", true)
            apply()
        }

        // Going to the dashboard waits until the user taps OK on this dialog.
        showConfirmationDialog("Registration Successful", "Welcome to Blessings Wallet!") {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }

    private fun setupSystemBarColor() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun showConfirmationDialog(title: String, message: String, isError: Boolean = false, onConfirm: (() -> Unit)? = null) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvTitle = dialog.findViewById<TextView>(R.id.dialogTitle)
        val tvMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnDialogOk)

        tvTitle.text = title
        tvMessage.text = message

        // The dialog is closed before the callback runs, and dialogs without a callback just
        // close, so error messages keep the user on the form.
        btnOk.setOnClickListener {
            dialog.dismiss()
            onConfirm?.invoke()
        }

        dialog.show()
    }
}
