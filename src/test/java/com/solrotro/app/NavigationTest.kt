package com.solrotro.app

import android.app.Activity
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val tabs = mapOf(
        R.id.navHome to DashboardActivity::class.java,
        R.id.navFunds to FundsActivity::class.java,
        R.id.navCategories to EarningCategoryActivity::class.java,
        R.id.navSettings to SettingsActivity::class.java,
        R.id.navProfile to ProfileActivity::class.java,
    )
    private val icons = mapOf(R.id.navHome to R.id.ivNavHome, R.id.navFunds to R.id.ivNavFunds,
        R.id.navSettings to R.id.ivNavSettings, R.id.navProfile to R.id.ivNavProfile)

    @Test
    fun everyTabOpensItsScreenAndTheActiveOneIsHighlighted() {
        signInToDashboard()
        for ((activeTab, screen) in tabs) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            for ((tab, target) in tabs) {
                val view = activity.findViewById<View>(tab) ?: continue
                view.performClick()
                val started = shadowOf(activity).nextStartedActivity
                if (tab == activeTab) assertNull(started) else assertEquals(target.name, started.component!!.className)
            }
            val icon = icons[activeTab]?.let { activity.findViewById<ImageView>(it) }
            if (icon != null) {
                assertNotNull(icon.colorFilter)
                assertEquals(1.2f, icon.scaleX)
                icons.values.filter { it != icons[activeTab] }.forEach { assertNull(activity.findViewById<ImageView>(it).colorFilter) }
            }
        }
    }
}
