/*
 * Shows the profile of the user whose id is stored in the "BlessingsPrefs" preferences, reading
 * name, username and email from DatabaseHelper. It also lets the user change the full name or
 * password, pick an avatar, or log out. loadProfile is the one refresh path: it runs from
 * onCreate, onResume, after an avatar tap and after a name save, so every edit shows on screen at
 * once. Avatars are kept as drawable resource names in preferences and resolved by name when the
 * profile loads. Logging out removes the stored id and restarts the task at LoginActivity.
 */
package com.solrotro.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import android.view.View

class ProfileActivity : AppCompatActivity() {

    private lateinit var dbHelper: DatabaseHelper
    private var profilePhotoUri: Uri? = null
    /**
     * -1 marks that no user id was stored; it is passed to dbHelper unchanged.
     */
    private var userId = -1

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires. A picked image is shown at once and its URI string is
     * saved under "profilePhotoUri".
     */
    private val pickPhotoLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            profilePhotoUri = uri
            findViewById<ImageView>(R.id.ivProfilePhoto).setImageURI(uri)
            getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).edit().putString("profilePhotoUri", uri.toString()).apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        dbHelper = DatabaseHelper(this)
        // Read once per creation; onResume reuses this value rather than reading preferences
        // again.
        userId = getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).getInt("userId", -1)

        // Pad the bottom nav by the navigation bar inset
        val bottomNav = findViewById<View>(R.id.bottomNavContainer)
        // The insets are returned unconsumed so other views still receive them. The padding is
        // needed because setupSystemBarColor draws edge to edge, which would otherwise put the bar
        // under the system navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(bottom = systemBars.bottom)
            insets
        }

        // Menu clicks
        findViewById<TextView>(R.id.btnEditProfile).setOnClickListener { showEditProfileDialog() }
        findViewById<TextView>(R.id.btnChangePassword).setOnClickListener { showChangePasswordDialog() }
        findViewById<TextView>(R.id.btnLogout).setOnClickListener { showLogoutConfirmation() }
        
        // Setup Avatar Selection
        setupAvatarChooser()
        
        // Setup bottom navigation via shared extension
        setupBottomNavigation(R.id.navProfile)
        setupSystemBarColor()
        // onResume also calls loadProfile, so the first display loads the profile twice.
        loadProfile()
    }

    private fun setupAvatarChooser() {
        val container = findViewById<LinearLayout>(R.id.llAvatarChooser)
        // Each entry must match a drawable resource name; an unknown name resolves to 0 and leaves
        // an empty but still clickable circle.
        val avatars = listOf("default_img", "male1", "male2", "female1", "female2")
        
        avatars.forEach { avatarName ->
            val img = ImageView(this)
            // Converts 50dp to pixels, e.g. density 2.0 gives 100px; the 16 margin and 4 padding
            // below are raw pixels.
            val size = (50 * img.resources.displayMetrics.density).toInt()
            val params = LinearLayout.LayoutParams(size, size)
            params.setMargins(0, 0, 16, 0)
            img.layoutParams = params
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            
            val resId = img.resources.getIdentifier(avatarName, "drawable", packageName)
            if (resId != 0) {
                img.setImageResource(resId)
            }
            
            img.setBackgroundResource(R.drawable.bg_circle_border)
            img.setPadding(4, 4, 4, 4)
            // Clips the image to the outline of the background drawable set above.
            img.clipToOutline = true
            
            img.setOnClickListener {
                // Only the name is stored; loadProfile turns it back into a drawable.
                getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).edit().putString("profileAvatar", avatarName).apply()
                loadProfile()
            }
            container.addView(img)
        }
    }

    private fun showChangePasswordDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_change_password)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val etNewPassword = dialog.findViewById<EditText>(R.id.etNewPassword)
        val etRepeatPassword = dialog.findViewById<EditText>(R.id.etRepeatPassword)
        val btnUpdate = dialog.findViewById<Button>(R.id.btnUpdatePassword)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)

        btnUpdate.setOnClickListener {
            val newPass = etNewPassword.text.toString().trim()
            val repeatPass = etRepeatPassword.text.toString().trim()

            // The length is checked after trimming, so "abc12" (5) is rejected and "  abcdef "
            // passes as "abcdef".
            if (newPass.length < 6) {
                Toast.makeText(this, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (newPass != repeatPass) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The password is updated by username looked up from userId; if updatePassword returns
            // false, the dialog stays open with no message.
            val currentUsername = dbHelper.getUsername(userId)
            val success = dbHelper.updatePassword(currentUsername, newPass)
            if (success) {
                Toast.makeText(this, "Password updated successfully", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setupSystemBarColor() {
        // Draws behind the system bars; the light-appearance flags switch the bar icons to dark so
        // they stay visible on white.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.WHITE
        
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true
    }

    override fun onResume() {
        super.onResume()
        loadProfile()
    }

    private fun loadProfile() {
        val sharedPref = getSharedPreferences("BlessingsPrefs", MODE_PRIVATE)
        val username = dbHelper.getUsername(userId)

        // ifBlank falls back to the username when the stored full name is "" or only spaces.
        findViewById<TextView>(R.id.tvProfileName).text = dbHelper.getUserFullName(userId).ifBlank { username }
        findViewById<TextView>(R.id.tvProfileUsername).text = "@$username"
        findViewById<TextView>(R.id.tvProfileEmail).text = dbHelper.getUserEmail(userId)

        // Defaults to "default_img" when no avatar was chosen; if the name resolves to 0, the
        // image already shown is kept.
        val savedAvatar = sharedPref.getString("profileAvatar", "default_img")
        val resId = resources.getIdentifier(savedAvatar, "drawable", packageName)
        if (resId != 0) {
            findViewById<ImageView>(R.id.ivProfilePhoto).setImageResource(resId)
        }
    }

    private fun showEditProfileDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_edit_profile)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val title = dialog.findViewById<TextView>(R.id.tvDialogTitle)
        val fullNameInput = dialog.findViewById<EditText>(R.id.etProfileName)
        val saveBtn = dialog.findViewById<Button>(R.id.btnSaveProfile)
        val cancelBtn = dialog.findViewById<TextView>(R.id.btnCancel)

        title.text = "Edit Profile"
        // Prefills the current full name so saving without edits keeps it.
        fullNameInput.setText(dbHelper.getUserFullName(userId))

        saveBtn.setOnClickListener {
            val fullName = fullNameInput.text.toString().trim()
            if (fullName.isBlank()) {
                Toast.makeText(this, "Full name is required", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val currentUsername = dbHelper.getUsername(userId)
            // The existing username is passed back, so only the full name changes.
            dbHelper.updateUser(userId, fullName, currentUsername)
            loadProfile()
            dialog.dismiss()
        }
        
        cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showLogoutConfirmation() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        dialog.findViewById<TextView>(R.id.dialogTitle).text = "Logout"
        dialog.findViewById<TextView>(R.id.dialogMessage).text = "Are you sure you want to logout?"
        dialog.findViewById<TextView>(R.id.btnDialogOk).setOnClickListener {
            // With the key removed, the next getInt("userId", -1) returns -1. NEW_TASK with
            // CLEAR_TASK discards the back stack, so Back cannot return to the profile or other
            // tabs.
            getSharedPreferences("BlessingsPrefs", MODE_PRIVATE).edit().remove("userId").apply()
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.btnDialogCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
