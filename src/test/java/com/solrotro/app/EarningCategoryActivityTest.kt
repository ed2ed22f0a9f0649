/*
 * Tests adding, renaming and deleting earning categories through EarningCategoryActivity, then
 * checks that the dashboard's add form offers the changed set. A separate test checks that the
 * database itself refuses duplicate names. Rows are found by the name text they show, which is
 * upper-cased.
 */
package com.solrotro.app

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EarningCategoryActivityTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * The category name sits in a view with id tvAmount and is shown upper-cased.
     */
    private fun EarningCategoryActivity.names(): List<String> {
        val list = findViewById<LinearLayout>(R.id.llCategoriesList)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvAmount).text.toString() }
    }

    private fun EarningCategoryActivity.rowButton(name: String, id: Int) {
        val list = findViewById<LinearLayout>(R.id.llCategoriesList)
        // Locates the row by its shown name, so the name passed in must be upper case.
        list.getChildAt(names().indexOf(name)).findViewById<View>(id).performClick()
    }

    @Test
    fun addEditDeleteAndUseACategory() {
        val dashboard = signInToDashboard()
        dashboard.findViewById<View>(R.id.navCategories).performClick()
        val categories = follow(dashboard) as EarningCategoryActivity
        assertEquals(listOf("ALLOWANCE", "BUSINESS", "GIFT", "SALARY"), categories.names())

        categories.findViewById<View>(R.id.fabAddCategory).performClick()
        assertEquals("ADD CATEGORY", dialog().text(R.id.tvDialogTitle))
        // Whitespace-only input counts as empty.
        dialog().type(R.id.etCategoryName, "  ")
        dialog().click(R.id.btnSaveCategory)
        assertEquals("Please enter a category name", ShadowToast.getTextOfLatestToast())
        // Gift is one of the defaults, so adding it is refused and the dialog stays open for
        // another try.
        dialog().type(R.id.etCategoryName, "Gift")
        dialog().click(R.id.btnSaveCategory)
        assertEquals("Category already exists", ShadowToast.getTextOfLatestToast())
        dialog().type(R.id.etCategoryName, "Tutoring")
        dialog().click(R.id.btnSaveCategory)
        assertFalse(dialog().isShowing)
        assertTrue("TUTORING" in categories.names())

        categories.rowButton("TUTORING", R.id.btnEdit)
        assertEquals("Tutoring", dialog().text(R.id.etCategoryName))
        // Renaming onto another existing name is refused in the same way as adding one.
        dialog().type(R.id.etCategoryName, "Salary")
        dialog().click(R.id.btnSaveCategory)
        assertEquals("Category already exists", ShadowToast.getTextOfLatestToast())
        dialog().type(R.id.etCategoryName, "Lessons")
        dialog().click(R.id.btnSaveCategory)
        // Delete takes effect immediately, without a confirmation dialog.
        categories.rowButton("ALLOWANCE", R.id.btnDelete)
        assertEquals(listOf("BUSINESS", "GIFT", "LESSONS", "SALARY"), categories.names())

        // A new dashboard is built so its add form loads the changed categories; the spinner shows
        // them in their stored case, sorted.
        val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        home.findViewById<View>(R.id.fabAddEarning).performClick()
        val spinner = dialog().findViewById<Spinner>(R.id.spinnerCategory)
        assertEquals(listOf("Business", "Gift", "Lessons", "Salary"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
    }

    @Test
    fun databaseRefusesADuplicateName() {
        // add and update both return false for a duplicate, and the four defaults remain the only
        // categories.
        assertFalse(db.addCategory("Salary"))
        val gift = db.getCategories().first { it.name == "Gift" }
        assertFalse(db.updateCategory(gift.id, "Business"))
        assertEquals(4, db.getCategoryNames().size)
    }
}
