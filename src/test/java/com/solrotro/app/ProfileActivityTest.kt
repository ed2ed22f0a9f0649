package com.solrotro.app

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    @Test
    fun editNamePasswordAvatarAndLogout() {
        val dashboard = signInToDashboard("ruth", "ruth@example.com")
        dashboard.findViewById<View>(R.id.navProfile).performClick()
        val profile = follow(dashboard) as ProfileActivity
        assertEquals("ruth", profile.text(R.id.tvProfileName))
        assertEquals("@ruth", profile.text(R.id.tvProfileUsername))
        assertEquals("ruth@example.com", profile.text(R.id.tvProfileEmail))

        profile.findViewById<View>(R.id.btnEditProfile).performClick()
        assertEquals("ruth", dialog().text(R.id.etProfileName))
        dialog().type(R.id.etProfileName, " ")
        dialog().click(R.id.btnSaveProfile)
        assertEquals("Full name is required", ShadowToast.getTextOfLatestToast())
        dialog().type(R.id.etProfileName, "Ruth Anne")
        dialog().click(R.id.btnSaveProfile)
        assertEquals("Ruth Anne", profile.text(R.id.tvProfileName))
        assertEquals("@ruth", profile.text(R.id.tvProfileUsername))

        profile.findViewById<View>(R.id.btnChangePassword).performClick()
        val password = dialog()
        password.type(R.id.etNewPassword, "abc12")
        password.type(R.id.etRepeatPassword, "abc12")
        password.click(R.id.btnUpdatePassword)
        assertEquals("Password must be at least 6 characters", ShadowToast.getTextOfLatestToast())
        password.type(R.id.etNewPassword, "secret1")
        password.click(R.id.btnUpdatePassword)
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        assertEquals("N/A", db.getPassword("ruth"))
        password.type(R.id.etRepeatPassword, "secret1")
        password.click(R.id.btnUpdatePassword)
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(db.checkUser("ruth@example.com", "secret1"))

        val avatars = profile.findViewById<LinearLayout>(R.id.llAvatarChooser)
        assertEquals(5, avatars.childCount)
        avatars.getChildAt(3).performClick()
        assertEquals("female1", prefs().getString("profileAvatar", null))
        assertEquals(R.drawable.female1, shadowOf(profile.findViewById<ImageView>(R.id.ivProfilePhoto).drawable).createdFromResId)
        val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals(R.drawable.female1, shadowOf(home.findViewById<ImageView>(R.id.ivDashboardProfile).drawable).createdFromResId)

        profile.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals("Logout", dialog().text(R.id.dialogTitle))
        dialog().click(R.id.btnDialogOk)
        assertFalse(prefs().contains("userId"))
        val login = shadowOf(profile).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(profile.isFinishing)
    }
}
