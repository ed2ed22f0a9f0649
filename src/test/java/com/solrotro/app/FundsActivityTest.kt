/*
 * Robolectric tests for FundsActivity's breakdown of tithes, offerings and user-made funds, each a
 * percentage of the period's earnings. openFunds signs in, seeds a 3,000 Salary earning for today
 * and opens the screen from the dashboard's nav bar. rows() reads each fund as NAME P% = value.
 * The tests cover editing, creating, using and deleting funds, how given earnings affect tithes
 * and offerings but not other funds, and that a month means that month of this year.
 */
package com.solrotro.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FundsActivityTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    private fun FundsActivity.rows(): List<String> {
        val list = findViewById<LinearLayout>(R.id.llFundsList)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.tvFundName).text.toString() + " = " + row.findViewById<TextView>(R.id.tvFundValue).text
        }
    }

    private fun FundsActivity.rowButton(index: Int, id: Int) =
        findViewById<LinearLayout>(R.id.llFundsList).getChildAt(index).findViewById<View>(id).performClick()

    private fun openFunds(): FundsActivity {
        val dashboard = signInToDashboard()
        // 3,000 makes the percentages easy to check: 10% is 300.
        db.addEarning(prefs().getInt("userId", -1), "Salary", 3000.0, today)
        dashboard.findViewById<View>(R.id.navFunds).performClick()
        return follow(dashboard) as FundsActivity
    }

    @Test
    fun tithesOfferingsAndOwnFunds() {
        val funds = openFunds()
        assertEquals("FUNDS BREAKDOWN - Today", funds.text(R.id.tvBreakdownTitle))
        // The screen opens on Today, and the two built-in funds start at 10% and 0%.
        assertEquals(listOf("TITHES 10% = 300", "OFFERINGS 0% = 0"), funds.rows())

        funds.rowButton(0, R.id.btnEdit)
        assertEquals("EDIT TITHES", dialog().text(R.id.tvDialogTitle))
        dialog().type(R.id.etPercentage, "12")
        dialog().click(R.id.btnSaveFund)
        funds.rowButton(1, R.id.btnEdit)
        assertEquals("EDIT OFFERINGS", dialog().text(R.id.tvDialogTitle))
        dialog().type(R.id.etPercentage, "5")
        dialog().click(R.id.btnSaveFund)
        // 12% of 3,000 = 360, and 5% of 3,000 = 150.
        assertEquals(listOf("TITHES 12% = 360", "OFFERINGS 5% = 150"), funds.rows())

        funds.findViewById<View>(R.id.btnCreateFund).performClick()
        dialog().type(R.id.etPercentage, "5")
        dialog().click(R.id.btnSaveFund)
        // A fund without a description is refused and the dialog stays open.
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        dialog().type(R.id.etDescription, "Mission")
        dialog().click(R.id.btnSaveFund)
        assertEquals("MISSION 5% = 150", funds.rows()[2])
        // tvBreakdownOthers sums the user-made funds, here only Mission.
        assertEquals("150", funds.text(R.id.tvBreakdownOthers))

        funds.rowButton(2, R.id.btnEdit)
        assertEquals("EDIT FUND", dialog().text(R.id.tvDialogTitle))
        assertEquals("Mission", dialog().text(R.id.etDescription))
        dialog().type(R.id.etPercentage, "8")
        dialog().click(R.id.btnSaveFund)
        // 8% of 3,000 = 240.
        assertEquals("MISSION 8% = 240", funds.rows()[2])

        funds.rowButton(2, R.id.btnUse)
        assertEquals("Use Fund", dialog().text(R.id.dialogTitle))
        dialog().click(R.id.btnDialogOk)
        // Using a fund sets its percentage to zero, so its value drops to 0.
        assertEquals("MISSION 0% = 0", funds.rows()[2])

        funds.rowButton(2, R.id.btnDelete)
        assertEquals("Delete Fund", dialog().text(R.id.dialogTitle))
        dialog().click(R.id.btnDialogOk)
        assertEquals(2, funds.rows().size)
        // Only the two built-in funds remain after Mission is deleted.
        assertEquals(listOf("Tithes", "Offerings"), db.getFunds(prefs().getInt("userId", -1)).map { it.description })
    }

    @Test
    fun givenEarningsLeaveTithesButNotOtherFunds() {
        val funds = openFunds()
        val userId = prefs().getInt("userId", -1)
        assertEquals(View.GONE, funds.findViewById<View>(R.id.badgeTithesGiven).visibility)
        db.addFund(userId, "Mission", 5.0)
        db.addFund(userId, "Offerings", 10.0)
        // Marks the 3,000 as given, then adds 1,000 that is not given.
        db.markEarningsAsGiven(userId, "Today")
        db.addEarning(userId, "Gift", 1000.0, today)
        val again = Robolectric.buildActivity(FundsActivity::class.java).setup().get()
        // Tithes and offerings count only earnings not yet given: 10% of 1,000 = 100 each.
        // Mission's 5% counts all 4,000, which gives 200.
        assertEquals("100", again.text(R.id.tvBreakdownTithes))
        assertEquals("100", again.text(R.id.tvBreakdownOfferings))
        assertEquals("200", again.text(R.id.tvBreakdownOthers))
        // The badge stays hidden while any earning in the period is not given.
        assertEquals(View.GONE, again.findViewById<View>(R.id.badgeTithesGiven).visibility)

        db.markEarningsAsGiven(userId, "Today")
        val given = Robolectric.buildActivity(FundsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, given.findViewById<View>(R.id.badgeTithesGiven).visibility)
        assertEquals(View.VISIBLE, given.findViewById<View>(R.id.badgeOfferingsGiven).visibility)
        assertEquals("0", given.text(R.id.tvBreakdownTithes))
        // With everything given, tithes drop to 0 while other funds keep their 200.
        assertEquals("200", given.text(R.id.tvBreakdownOthers))
    }

    @Test
    fun aMonthCountsOnlyThatMonthOfThisYear() {
        val funds = openFunds()
        val userId = prefs().getInt("userId", -1)
        // The same month of last year, 1,000, must not count.
        db.addEarning(userId, "Gift", 1000.0, String.format(Locale.US, "%d-%s-10", Calendar.getInstance().get(Calendar.YEAR) - 1, today.substring(5, 7)))
        // A hand-typed date is not read as this month either.
        db.addEarning(userId, "Gift", 50.0, "5/3/26")
        // Locale.ENGLISH matches the chooser's English month names.
        val month = SimpleDateFormat("MMMM", Locale.ENGLISH).format(Date())
        funds.findViewById<View>(R.id.tabMonth).performClick()
        pick(month)
        assertEquals("FUNDS BREAKDOWN - $month", funds.text(R.id.tvBreakdownTitle))
        // Only today's 3,000 counts: 10% = 300.
        assertEquals("300", funds.text(R.id.tvBreakdownTithes))
    }
}
