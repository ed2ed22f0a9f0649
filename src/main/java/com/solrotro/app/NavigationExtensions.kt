/*
 * Wires the shared five-tab bottom bar into whichever Activity calls it, using the id of that
 * activity's own tab. Tapping any other tab starts that tab's activity with transitions turned
 * off. Tapping the active tab does nothing. The active tab's icon is tinted with the brand colour
 * and enlarged, and every tab shrinks while pressed. All ten view ids must exist in the caller's
 * layout, since each lookup result is used without a null check.
 */
package com.solrotro.app

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * activeTabId should be one of the five nav ids; any other value leaves every tab navigable and no
 * icon highlighted. Example: ProfileActivity passes R.id.navProfile, so tapping Profile is ignored
 * and the other four tabs launch.
 */
fun Activity.setupBottomNavigation(activeTabId: Int) {
    // Bottom Nav routes directly to the separate, standalone activities
    // Ensure menu layout ids match ids of navigation controls
    
    // Map the nav tabs views
    val navHome = findViewById<View>(R.id.navHome)
    val navFunds = findViewById<View>(R.id.navFunds)
    val navCategories = findViewById<View>(R.id.navCategories)
    val navSettings = findViewById<View>(R.id.navSettings)
    val navProfile = findViewById<View>(R.id.navProfile)

    // Nav Icons
    val ivNavHome = findViewById<ImageView>(R.id.ivNavHome)
    val ivNavFunds = findViewById<ImageView>(R.id.ivNavFunds)
    val ivNavCategories = findViewById<ImageView>(R.id.ivNavCategories)
    val ivNavSettings = findViewById<ImageView>(R.id.ivNavSettings)
    val ivNavProfile = findViewById<ImageView>(R.id.ivNavProfile)

    navHome.setOnClickListener {
        if (activeTabId != R.id.navHome) {
            val intent = Intent(this, DashboardActivity::class.java)
            // The flag and the zero transition below together suppress the animation so switching
            // looks like a tab change; the current activity is not finished, so each switch adds a
            // new instance on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    navFunds.setOnClickListener {
        if (activeTabId != R.id.navFunds) {
            val intent = Intent(this, FundsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    navCategories.setOnClickListener {
        if (activeTabId != R.id.navCategories) {
            val intent = Intent(this, EarningCategoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    navSettings.setOnClickListener {
        if (activeTabId != R.id.navSettings) {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    navProfile.setOnClickListener {
        if (activeTabId != R.id.navProfile) {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    // Visual adjustments
    val allIcons = listOf(ivNavHome, ivNavFunds, ivNavCategories, ivNavSettings, ivNavProfile)
    // Ids and icons are paired by index, so both lists must keep the same tab order.
    val allIds = listOf(R.id.navHome, R.id.navFunds, R.id.navCategories, R.id.navSettings, R.id.navProfile)

    allIds.forEachIndexed { index, id ->
        val tab = findViewById<View>(id)
        val iconView = allIcons[index]
        
        if (id == activeTabId) {
            iconView.setColorFilter(getColor(R.color.brand_primary))
            // This scales the icon only, while the press animation scales the whole tab, so the
            // active icon shrinks with its tab.
            iconView.scaleX = 1.2f
            iconView.scaleY = 1.2f
        }

        // Shrink the tab while pressed, restore on release or cancel
        tab.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                }
            }
            // Returning false leaves the touch unconsumed, so the tab's click listener still fires
            // after the press animation.
            false
        }
    }
}
