/*
 * Robolectric tests that drive DashboardActivity through its own views and dialogs and check what
 * it shows against DatabaseHelper. The tests also use DatabaseHelper directly to seed and read
 * earnings and funds. Extension helpers read the list's amount texts, add an earning through the
 * add form, and switch period tabs. Where data or preferences change outside the screen, a fresh
 * DashboardActivity is built to see the result.
 */
package com.solrotro.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Built on the same application context as the activities, so it reads and writes the data the
     * screens show.
     */
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())
    /**
     * Dates are stored as yyyy-MM-dd strings, so today in this form matches what the add form
     * prefills and what the period tabs select.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val today = day.format(Date())
    /**
     * English month names: the entries offered by the month tab's chooser, and part of the list
     * title.
     */
    private val months = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

    /**
     * Returns each row's formatted amount in display order, for example 1,500 or 250.50.
     */
    private fun DashboardActivity.rows(): List<String> {
        val list = findViewById<LinearLayout>(R.id.llEarningsList)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvAmount).text.toString() }
    }

    /**
     * first throws if the category is not in the spinner, so a missing category fails the test at
     * once.
     */
    private fun DashboardActivity.addEarning(amount: String, category: String) {
        findViewById<View>(R.id.fabAddEarning).performClick()
        val dialog = dialog()
        dialog.type(R.id.etAmount, amount)
        val spinner = dialog.findViewById<Spinner>(R.id.spinnerCategory)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == category })
        dialog.click(R.id.btnSave)
    }

    /**
     * The Today tab needs no entry; the week, month and year tabs open a chooser from which pick
     * selects the named entry.
     */
    private fun DashboardActivity.choose(tab: Int, entry: String? = null) {
        findViewById<View>(tab).performClick()
        if (entry != null) pick(entry)
    }

    @Test
    fun headerShowsDayDateUserAndAvatarAndOpensProfile() {
        val dashboard = signInToDashboard("ruth")
        assertEquals("ruth", dashboard.text(R.id.tvDashboardUsername))
        // The day name is shown upper-cased and the date as MMMM d, yyyy, both in the device
        // locale.
        assertEquals(SimpleDateFormat("EEEE", Locale.getDefault()).format(Date()).uppercase(), dashboard.text(R.id.tvDay))
        assertEquals(SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(Date()), dashboard.text(R.id.tvDate))
        // commit writes synchronously, and the new avatar is checked on a newly built dashboard.
        prefs().edit().putString("profileAvatar", "female2").commit()
        val again = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val avatar = again.findViewById<android.widget.ImageView>(R.id.ivDashboardProfile).drawable
        assertEquals(R.drawable.female2, shadowOf(avatar).createdFromResId)
        again.findViewById<View>(R.id.llProfileHeader).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun addingEarningsUpdatesListTotalTithesAndOfferings() {
        val dashboard = signInToDashboard()
        // With no earnings, the total slot shows this text instead of an amount.
        assertEquals("God is Good. All the time.", dashboard.text(R.id.tvTotalBlessings))
        dashboard.findViewById<View>(R.id.fabAddEarning).performClick()
        val spinner = dialog().findViewById<Spinner>(R.id.spinnerCategory)
        // The four default categories, in alphabetical order.
        assertEquals(listOf("Allowance", "Business", "Gift", "Salary"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(today, dialog().text(R.id.etDate))
        dialog().click(R.id.btnCancel)

        dashboard.addEarning("1500", "Salary")
        dashboard.addEarning("250.5", "Gift")
        // Whole amounts show without decimals and others with two, both with thousands separators.
        assertEquals(listOf("1,500", "250.50"), dashboard.rows())
        assertEquals("1,750.50", dashboard.text(R.id.tvTotalBlessings))
        assertEquals("TITHES 10%", dashboard.text(R.id.tvTithesLabel))
        // Tithes default to 10%: 1,750.50 × 0.10 = 175.05; offerings start at 0%.
        assertEquals("175.05", dashboard.text(R.id.tvTithesValue))
        assertEquals("OFFERINGS 0%", dashboard.text(R.id.tvOfferingsLabel))
        assertEquals("0", dashboard.text(R.id.tvOfferingsValue))
        val userId = prefs().getInt("userId", -1)
        assertEquals(setOf("Salary", "Gift"), db.getEarnings(userId).map { it.category }.toSet())

        // A lowercase description still sets the built-in tithes fund, here to 12%, and the second
        // call sets offerings to 5%.
        db.addFund(userId, "tithes", 12.0)
        db.addFund(userId, "Offerings", 5.0)
        // Only the symbol part of the stored currency is shown, as a prefix before every amount.
        prefs().edit().putString("appCurrency", "₱ (PHP)").commit()
        val again = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals("TITHES 12%", again.text(R.id.tvTithesLabel))
        // 1,750.50 × 0.12 = 210.06, and 1,750.50 × 0.05 = 87.525, which is shown as 87.53.
        assertEquals("₱ 210.06", again.text(R.id.tvTithesValue))
        assertEquals("₱ 87.53", again.text(R.id.tvOfferingsValue))
        assertEquals("₱ 1,750.50", again.text(R.id.tvTotalBlessings))
    }

    @Test
    fun datePickerFillsTheDate() {
        val dashboard = signInToDashboard()
        dashboard.findViewById<View>(R.id.fabAddEarning).performClick()
        val form = dialog()
        form.findViewById<View>(R.id.etDate).performClick()
        val picker = dialog() as DatePickerDialog
        // DatePicker months are zero-based, so 2 means March.
        picker.updateDate(2025, 2, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the picker's date callback run before the field is read.
        idle()
        assertEquals("2025-03-07", form.text(R.id.etDate))
    }

    @Test
    fun editAndRemoveAnEarning() {
        val dashboard = signInToDashboard()
        dashboard.addEarning("1500", "Salary")
        val row = dashboard.findViewById<LinearLayout>(R.id.llEarningsList).getChildAt(0)
        row.findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("EDIT EARNINGS", dialog().text(R.id.tvDialogTitle))
        // The form prefills the stored Double as it is, hence 1500.0.
        assertEquals("1500.0", dialog().text(R.id.etAmount))
        assertEquals("Salary", dialog().findViewById<Spinner>(R.id.spinnerCategory).selectedItem)
        // A grouping comma in typed input is accepted, and the row then shows 2,000.
        dialog().type(R.id.etAmount, "2,000")
        dialog().click(R.id.btnSave)
        assertEquals(listOf("2,000"), dashboard.rows())

        dashboard.findViewById<LinearLayout>(R.id.llEarningsList).getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        val confirm = dialog() as AlertDialog
        // Deleting waits for confirmation: the row stays until the positive button is pressed.
        assertEquals(listOf("2,000"), dashboard.rows())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), dashboard.rows())
        assertTrue(db.getEarnings(prefs().getInt("userId", -1)).isEmpty())
    }

    @Test
    fun periodTabsChooseListTotalAndTitle() {
        val dashboard = signInToDashboard()
        val userId = prefs().getInt("userId", -1)
        // The first day of this week minus one day is the last day of last week, using the default
        // locale's week.
        val cal = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek); add(Calendar.DAY_OF_MONTH, -1) }
        val lastWeek = day.format(cal.time)
        // Two years back, so the 400 earning is outside the current month and year but can be
        // reached through the year tab.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 2
        val month = Calendar.getInstance().get(Calendar.MONTH)
        db.addEarning(userId, "Salary", 100.0, today)
        db.addEarning(userId, "Gift", 200.0, lastWeek)
        // Locale.US keeps the digits ASCII, matching the stored yyyy-MM-dd form.
        db.addEarning(userId, "Business", 400.0, String.format(Locale.US, "%d-%02d-15", year, month + 1))

        dashboard.choose(R.id.tabToday)
        assertEquals(listOf("100"), dashboard.rows())
        assertEquals("List of Blessings - Today", dashboard.text(R.id.tvListTitle))
        dashboard.choose(R.id.tabWeek, "Current Week")
        assertEquals(listOf("100"), dashboard.rows())
        assertEquals("List of Blessings - This Week", dashboard.text(R.id.tvListTitle))
        dashboard.choose(R.id.tabWeek, "Last Week")
        assertEquals(listOf("200"), dashboard.rows())
        // Tithes follow the listed period: 10% of 200 = 20.
        assertEquals("20", dashboard.text(R.id.tvTithesValue))
        assertEquals("List of Blessings - Last Week", dashboard.text(R.id.tvListTitle))
        dashboard.choose(R.id.tabMonth, months[month])
        // Membership is checked rather than equality, since lastWeek may or may not fall in the
        // current month.
        assertTrue("100" in dashboard.rows())
        // The same month two years ago is left out, so the month tab is tied to the current year.
        assertFalse("400" in dashboard.rows())
        assertEquals("List of Blessings - ${months[month]}", dashboard.text(R.id.tvListTitle))
        dashboard.choose(R.id.tabYear, year.toString())
        assertEquals(listOf("400"), dashboard.rows())
        assertEquals("400", dashboard.text(R.id.tvTotalBlessings))
        assertEquals("List of Blessings - $year", dashboard.text(R.id.tvListTitle))
    }

    @Test
    fun handTypedDatesNeitherBreakTheTabsNorTheDatePicker() {
        val dashboard = signInToDashboard()
        val userId = prefs().getInt("userId", -1)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Neither date is in yyyy-MM-dd form. The month tab is expected to skip both, and the year
        // tab to keep only the one that begins with this year.
        db.addEarning(userId, "Salary", 300.0, "$year/03/05")
        db.addEarning(userId, "Gift", 50.0, "5/3/26")
        dashboard.choose(R.id.tabMonth, "March")
        assertEquals(emptyList<String>(), dashboard.rows())
        dashboard.choose(R.id.tabYear, year.toString())
        assertEquals(listOf("300"), dashboard.rows())
        dashboard.findViewById<LinearLayout>(R.id.llEarningsList).getChildAt(0).findViewById<View>(R.id.btnEdit).performClick()
        // Editing shows the stored date text unchanged.
        assertEquals("$year/03/05", dialog().text(R.id.etDate))
        dialog().findViewById<View>(R.id.etDate).performClick()
        val picker = (dialog() as DatePickerDialog).datePicker
        // A date the picker cannot read opens the picker on today.
        assertEquals(today, String.format(Locale.US, "%d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth))
    }

    @Test
    fun giveMarksThePeriodGiven() {
        val dashboard = signInToDashboard()
        val give = dashboard.findViewById<Button>(R.id.btnGive)
        assertTrue(give.isEnabled)
        give.performClick()
        // With nothing to give, the click only shows a toast and no confirmation stays open.
        assertFalse(dialog().isShowing)
        assertEquals("No blessings to give yet!", ShadowToast.getTextOfLatestToast())

        dashboard.addEarning("1000", "Salary")
        assertTrue(give.isEnabled)
        give.performClick()
        assertEquals("Confirm Action", dialog().text(R.id.dialogTitle))
        dialog().click(R.id.btnDialogOk)
        // After giving, the button reads GIVEN and is disabled for this period, and the given
        // earning no longer counts toward tithes.
        assertEquals("GIVEN", give.text.toString())
        assertFalse(give.isEnabled)
        val badge = dashboard.findViewById<LinearLayout>(R.id.llEarningsList).getChildAt(0).findViewById<View>(R.id.tvStatusBadge)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(listOf(1), db.getEarnings(prefs().getInt("userId", -1)).map { it.status })
        assertEquals("0", dashboard.text(R.id.tvTithesValue))
    }

    @Test
    fun givingAPeriodMarksExactlyTheRowsItLists() {
        val dashboard = signInToDashboard()
        val userId = prefs().getInt("userId", -1)
        // Boundary dates follow: the first day of this week, the last and first days of last week
        // (seven days apart in total), the day before that, fixed old dates, and this month of
        // last year.
        val cal = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
        val thisWeekStart = day.format(cal.time)
        cal.add(Calendar.DAY_OF_MONTH, -1)
        val lastWeekEnd = day.format(cal.time)
        cal.add(Calendar.DAY_OF_MONTH, -6)
        val lastWeekStart = day.format(cal.time)
        cal.add(Calendar.DAY_OF_MONTH, -1)
        val before = day.format(cal.time)
        // substring(5, 7) takes the month digits of today's yyyy-MM-dd.
        val lastYearThisMonth = String.format(Locale.US, "%d-%s-20", Calendar.getInstance().get(Calendar.YEAR) - 1, today.substring(5, 7))
        val dates = listOf(today, thisWeekStart, lastWeekEnd, lastWeekStart, before, "2019-02-10", "2020-02-11", "2020-07-01", lastYearThisMonth)
        val periods = listOf(R.id.tabToday to null, R.id.tabWeek to "Current Week", R.id.tabWeek to "Last Week",
            R.id.tabMonth to months[Calendar.getInstance().get(Calendar.MONTH)], R.id.tabYear to (Calendar.getInstance().get(Calendar.YEAR) - 5).toString())
        for ((tab, entry) in periods) {
            // Each period starts from the same data: earlier rows are deleted and re-added, which
            // also clears statuses given in the previous round.
            db.getEarnings(userId).forEach { db.deleteEarning(it.id) }
            // Amounts 1 to 9 are unique, so an amount identifies its date.
            dates.forEachIndexed { i, date -> db.addEarning(userId, "Salary", (i + 1).toDouble(), date) }
            // Adds one row inside the chosen year, 99 on March 3, so the year's list is never
            // empty.
            if (tab == R.id.tabYear) db.addEarning(userId, "Salary", 99.0, "$entry-03-03")
            dashboard.choose(tab, entry)
            val listed = dashboard.rows().toSet()
            dashboard.findViewById<View>(R.id.btnGive).performClick()
            dialog().click(R.id.btnDialogOk)
            // %.0f prints 1 to 9 and 99 exactly as rows() shows whole amounts below a thousand, so
            // the two sets compare directly.
            val given = db.getEarnings(userId).filter { it.status == 1 }.map { String.format(Locale.US, "%.0f", it.amount) }.toSet()
            // The failure message is the period entry, which names the period whose rows did not
            // match.
            assertEquals("$entry", listed, given)
            assertEquals("GIVEN", dashboard.text(R.id.btnGive))
        }
    }

    @Test
    fun notificationOpensTheReminderPopupOnce() {
        signInToDashboard()
        val intent = Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java).putExtra("FROM_NOTIFICATION", true)
        // Launches the dashboard with FROM_NOTIFICATION set, as the reminder notification does.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        assertEquals("Faithful Stewardship", dialog().text(R.id.dialogTitle))
        // Removing the extra after the popup is shown stops it from appearing again when the same
        // intent is delivered again, such as on recreation.
        assertFalse(dashboard.intent.hasExtra("FROM_NOTIFICATION"))
    }
}
