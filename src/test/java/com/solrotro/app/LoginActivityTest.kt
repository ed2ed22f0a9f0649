package com.solrotro.app

import android.database.sqlite.SQLiteDatabase
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    private fun submit(nickname: String, email: String, newsletter: Boolean = false) = launchApp().also {
        assertTrue(it is LoginActivity)
        it.findViewById<EditText>(R.id.etNickname).setText(nickname)
        it.findViewById<EditText>(R.id.etEmail).setText(email)
        it.findViewById<CheckBox>(R.id.cbNewsletter).isChecked = newsletter
        it.findViewById<Button>(R.id.btnGetStarted).performClick()
    }

    @Test
    fun newUserRegistersAndOpensTheDashboard() {
        val login = submit("ruth", "ruth@example.com", newsletter = true)
        val id = db.getUserId("ruth@example.com")
        assertTrue(id != -1)
        assertEquals("ruth", db.getUsername(id))
        assertEquals(id, prefs().getInt("userId", -1))
        assertTrue(prefs().getBoolean("newsletter_opt_in", false))
        assertEquals("Registration Successful", dialog().text(R.id.dialogTitle))
        assertNull(shadowOf(login).nextStartedActivity)
        dialog().click(R.id.btnDialogOk)
        assertTrue(follow(login) is DashboardActivity)
        assertTrue(login.isFinishing)
    }

    @Test
    fun returningUserIsFoundByEmailAndATakenNicknameIsRefused() {
        submit("ruth", "ruth@example.com")
        val id = db.getUserId("ruth")
        prefs().edit().clear().commit()
        submit("someone", "ruth@example.com")
        assertEquals(id, prefs().getInt("userId", -1))
        assertEquals(-1, db.getUserId("someone"))
        prefs().edit().clear().commit()
        submit("ruth", "other@example.com")
        assertEquals("Wait!", dialog().text(R.id.dialogTitle))
        assertEquals(-1, prefs().getInt("userId", -1))
        assertEquals(-1, db.getUserId("other@example.com"))
    }

    @Test
    fun anUpdateFromAnOlderDatabaseKeepsAccountsEarningsAndCategories() {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("SolroTro.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE users(id INTEGER PRIMARY KEY AUTOINCREMENT, full_name TEXT, username TEXT UNIQUE, email TEXT UNIQUE, password TEXT)")
            execSQL("CREATE TABLE categories(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)")
            execSQL("CREATE TABLE earnings(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, category TEXT, amount REAL, date TEXT)")
            execSQL("INSERT INTO users(full_name, username, email) VALUES (?, ?, ?)", arrayOf("ruth", "ruth", "ruth@example.com"))
            execSQL("INSERT INTO categories(name) VALUES (?)", arrayOf("Harvest"))
            execSQL("INSERT INTO earnings(user_id, category, amount, date) VALUES (?, ?, ?, ?)", arrayOf<Any>(1, "Harvest", 500.0, "2026-01-05"))
            version = 7
            close()
        }
        submit("ruth", "ruth@example.com")
        assertEquals(1, prefs().getInt("userId", -1))
        assertEquals(listOf("Harvest"), db.getCategoryNames())
        assertEquals(listOf(500.0 to 0), db.getEarnings(1).map { it.amount to it.status })
    }

    @Test
    fun emptyFieldShowsWaitAndRegistersNobody() {
        submit("ruth", " ")
        assertEquals("Wait!", dialog().text(R.id.dialogTitle))
        assertEquals(-1, db.getUserId("ruth"))
        assertEquals(-1, prefs().getInt("userId", -1))
    }

    @Test
    fun savedUserSkipsStraightToTheDashboard() {
        prefs().edit().putInt("userId", 7).commit()
        val login = launchApp()
        assertTrue(login.isFinishing)
        assertTrue(follow(login) is DashboardActivity)
    }
}
