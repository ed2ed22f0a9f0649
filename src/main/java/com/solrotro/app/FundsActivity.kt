/*
 * Shows how a user's earnings for a chosen period split into funds, and lets the user set each
 * fund's percentage and add, edit, use or delete funds. onCreate reads the user id from
 * preferences and the period filter from the intent, builds the period tabs and then calls
 * loadFunds. loadFunds reads funds and earnings through dbHelper, narrows the earnings with
 * filterEarnings, fills the breakdown figures and rebuilds the list rows. Tithes and Offerings
 * take their share only from earnings whose status is 0, while every other fund takes its share
 * from the whole period total. Each tab choice and each dialog save changes the database or
 * currentFilter and then calls loadFunds again, so the screen always shows fresh data.
 */
package com.solrotro.app

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * currentFilter and selectedPeriodKey are the state the tabs change and that loadFunds and
 * filterEarnings read on every redraw.
 */
class FundsActivity : AppCompatActivity() {
    private lateinit var dbHelper: DatabaseHelper
    /**
     * Stays -1 when preferences hold no user id, and is passed to dbHelper unchanged.
     */
    private var userId: Int = -1
    private lateinit var llFundsList: LinearLayout
    /**
     * Holds "Today", "Week", "LastWeek", an English month name or a four-digit year.
     * filterEarnings returns every earning for any other value.
     */
    private var currentFilter: String = "Today"
    /**
     * Label of the last chooser pick. The breakdown title uses it only for month and year filters,
     * and the Today tab sets it back to null.
     */
    private var selectedPeriodKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupSystemBarColor runs later in this method and sets both bars to white, so the
        // transparent colours set here do not last.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_funds)

        val bottomNav = findViewById<View>(R.id.bottomNavContainer)
        // The content draws behind the system bars, so the bottom navigation gets the navigation
        // bar's height as bottom padding and keeps its other padding. The insets are returned
        // unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav) { v, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, sysBars.bottom)
            insets
        }

        dbHelper = DatabaseHelper(this)
        val sharedPrefs = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
        userId = sharedPrefs.getInt("userId", -1)
        
        llFundsList = findViewById(R.id.llFundsList)

        // Receive filter from the launching intent if provided
        currentFilter = intent.getStringExtra("currentFilter") ?: "Today"

        // This must run after currentFilter is read from the intent, because setupTabs picks the
        // tab to highlight from that value.
        setupTabs()

        val btnAddFund = findViewById<View>(R.id.btnCreateFund) 
        // With no argument the dialog opens empty and creates a new fund.
        btnAddFund.setOnClickListener { showAddFundDialog() }
        
        // Setup Bottom Navigation
        setupBottomNavigation(R.id.navFunds)
        
        // Setup System Bar Color
        setupSystemBarColor()

        // Draws the screen the first time for the starting filter.
        loadFunds()
    }
    
    /**
     * A light appearance for the bars makes their icons dark, so they stay readable on the white
     * background.
     */
    private fun setupSystemBarColor() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.WHITE

        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true
    }

    /**
     * Example: the period holds 1000 with status 0 and 500 with another status, Tithes is 10% and
     * a custom fund is 20%. Then periodTotal is 1500, uncheckedTotal is 1000, Tithes shows 100,
     * and the custom fund shows 300 taken from 1500.
     */
    private fun loadFunds() {
        val allFunds = dbHelper.getFunds(userId)
        // The list is cleared before rows are added, so repeated calls do not stack duplicate
        // rows.
        llFundsList.removeAllViews()
        
        val allEarnings = dbHelper.getEarnings(userId)
        val filteredEarnings = filterEarnings(allEarnings)

        // Calculate cumulative total for Breakdown and Giving Buttons
        val periodTotal = filteredEarnings.sumOf { it.amount }

        // Calculate 'To Give' from earnings with status = 0
        val uncheckedTotal = filteredEarnings.filter { it.status == 0 }.sumOf { it.amount }

        // The first fund named Tithes in any letter case is used. If there is none, 10% applies,
        // which matches the default in addTithesToView.
        val tithesFund = allFunds.firstOrNull { it.description.equals("Tithes", ignoreCase = true) }
        val tithesAmount = uncheckedTotal * ((tithesFund?.percentage ?: 10.0) / 100.0)

        // With no Offerings fund the share is 0%, so its amount is 0.
        val offeringsFund = allFunds.firstOrNull { it.description.equals("Offerings", ignoreCase = true) }
        val offeringsAmount = uncheckedTotal * ((offeringsFund?.percentage ?: 0.0) / 100.0)

        // A custom fund named Tithes or Offerings in any case never appears among these rows. It
        // can instead become the fund the built-in rows use.
        val otherFunds = allFunds.filter { !it.description.equals("Offerings", ignoreCase = true) && !it.description.equals("Tithes", ignoreCase = true) }
        // Other funds take their share from periodTotal, which counts every status, and not from
        // uncheckedTotal.
        val othersTotal = otherFunds.sumOf { it.percentage / 100.0 * periodTotal }

        findViewById<TextView>(R.id.tvBreakdownTithes).text = formatAmount(tithesAmount)
        findViewById<TextView>(R.id.tvBreakdownOfferings).text = formatAmount(offeringsAmount)
        findViewById<TextView>(R.id.tvBreakdownOthers).text = formatAmount(othersTotal)

        // Show/Hide Checkmarks based on whether the current period is marked as "Given"
        val isAllGiven = dbHelper.isAllGiven(userId, currentFilter)
        // A period with no earnings, or with earnings that sum to 0 or less, hides the Given
        // badges even when dbHelper reports the period as given.
        val hasEarnings = periodTotal > 0
        
        // Both badges follow the same test, so they are always shown or hidden together.
        findViewById<View>(R.id.badgeTithesGiven).visibility = if (isAllGiven && hasEarnings) View.VISIBLE else View.GONE
        findViewById<View>(R.id.badgeOfferingsGiven).visibility = if (isAllGiven && hasEarnings) View.VISIBLE else View.GONE
        
        // Week, LastWeek and Today use fixed labels. Month and year filters show the chooser pick,
        // or the raw filter when the screen was opened from an intent with no pick. For example,
        // "March" gives "FUNDS BREAKDOWN - March".
        val displayPeriod = when (currentFilter) {
            "Week" -> "This Week"
            "LastWeek" -> "Last Week"
            "Today" -> "Today"
            else -> selectedPeriodKey ?: currentFilter
        }
        findViewById<TextView>(R.id.tvBreakdownTitle).text = "FUNDS BREAKDOWN - $displayPeriod"

        // Always show Tithes first
        addTithesToView(uncheckedTotal, tithesFund)
        // The rows appear in this order: Tithes, then Offerings, then each other fund.
        addOfferingsSummaryToView(uncheckedTotal)
        
        // Potential 'Others'
        otherFunds.forEach { addFundToView(it, periodTotal) }
    }

    /**
     * Only the Today tab applies at once. The other three open a chooser first and change nothing
     * until an item is picked.
     */
    private fun setupTabs() {
        val tabToday = findViewById<TextView>(R.id.tabToday)
        val tabWeek = findViewById<TextView>(R.id.tabWeek)
        val tabMonth = findViewById<TextView>(R.id.tabMonth)
        val tabYear = findViewById<TextView>(R.id.tabYear)

        val tabs = listOf(tabToday, tabWeek, tabMonth, tabYear)

        val initialTab = when {
            currentFilter == "Today" -> tabToday
            currentFilter == "Week" || currentFilter == "LastWeek" -> tabWeek
            // matches needs the whole string to be four digits, so "2024x" falls through to the
            // month tab, as any unknown value does.
            currentFilter.matches(Regex("\\d{4}")) -> tabYear
            else -> tabMonth
        }
        updateTabSelection(initialTab, tabs)

        for (tab in tabs) {
            tab.setOnClickListener {
                // The highlight moves only when a period is chosen. Cancelling the chooser leaves
                // the previous tab, filter and totals in place.
                when (tab.id) {
                    R.id.tabToday -> {
                        updateTabSelection(tab, tabs); currentFilter = "Today"; selectedPeriodKey = null; loadFunds()
                    }
                    R.id.tabWeek -> {
                        // Only "Last Week" maps to LastWeek, and every other pick maps to Week.
                        // Because these filters have fixed title labels, the stored key never
                        // shows for them.
                        showPeriodChooser("Select Week", listOf("Current Week", "Last Week")) { selection ->
                            updateTabSelection(tab, tabs); currentFilter = if (selection == "Last Week") "LastWeek" else "Week"
                            selectedPeriodKey = selection; loadFunds()
                        }
                    }
                    R.id.tabMonth -> {
                        // These names must match, letter for letter, the month list and the when
                        // branch in filterEarnings. Otherwise the filter would match nothing and
                        // all earnings would be returned.
                        val months = listOf("January","February","March","April","May","June","July","August","September","October","November","December")
                        showPeriodChooser("Select Month", months) { selection ->
                            updateTabSelection(tab, tabs); currentFilter = selection; selectedPeriodKey = selection; loadFunds()
                        }
                    }
                    R.id.tabYear -> {
                        showPeriodChooser("Select Year", generateYearChoices()) { selection ->
                            updateTabSelection(tab, tabs); currentFilter = selection; selectedPeriodKey = selection; loadFunds()
                        }
                    }
                }
            }
        }
    }

    /**
     * Every tab is first reset to no background and grey text, so exactly one tab ends up
     * highlighted.
     */
    private fun updateTabSelection(selectedTab: TextView, allTabs: List<TextView>) {
        allTabs.forEach { 
            it.setBackgroundResource(0)
            it.setTextColor(getColor(R.color.text_grey))
        }
        selectedTab.setBackgroundResource(R.drawable.bg_tab_selected)
        selectedTab.setTextColor(getColor(R.color.white))
    }

    /**
     * onSelected runs only when an item is tapped. Cancel has no listener and only closes the
     * dialog, so the caller's state stays as it was.
     */
    private fun showPeriodChooser(title: String, items: List<String>, onSelected: (String) -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { d, which ->
                onSelected(items[which])
                // The callback, including its loadFunds call, finishes before the dialog closes.
                d.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Six entries, newest first: for a current year Y, the list runs from Y down to Y-5.
     */
    private fun generateYearChoices(): List<String> {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        return (currentYear downTo currentYear - 5).map { it.toString() }
    }

    /**
     * The currency preference is read on every call, so a change shows on the next redraw. "None",
     * or a missing value, shows no symbol. Otherwise the text before the first space is the
     * symbol, so a stored "$ Dollar" gives "$".
     */
    private fun formatAmount(amount: Double): String {
        val sharedPrefs = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)
        val fullCurrency = sharedPrefs.getString("appCurrency", "None") ?: "None"
        val symbol = if (fullCurrency == "None") "" else fullCurrency.split(" ")[0]
        // Whole amounts drop the decimals and others keep two, with grouping taken from the device
        // locale: 1500.0 gives "1,500" and 1500.5 gives "1,500.50" where the comma is the group
        // separator.
        val formattedAmount = if (amount % 1.0 == 0.0) String.format(Locale.getDefault(), "%,.0f", amount) else String.format(Locale.getDefault(), "%,.2f", amount)
        return if (symbol.isEmpty()) formattedAmount else "$symbol $formattedAmount"
    }

    /**
     * Dates are compared as "yyyy-MM-dd" strings. String order equals date order only because
     * every part is zero-padded, so stored dates must keep that form.
     */
    private fun filterEarnings(all: List<DatabaseHelper.Earning>): List<DatabaseHelper.Earning> {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val todayStr = sdf.format(Date())
        val calendar = Calendar.getInstance()
        
        // For a four-digit year, any earning whose date starts with that year passes. Any other
        // unmatched filter returns the list unfiltered.
        return when (currentFilter) {
            "Today" -> all.filter { it.date == todayStr }
            "Week" -> {
                // Setting DAY_OF_WEEK to firstDayOfWeek moves the date to the start of the current
                // week, which may be Sunday or Monday depending on the locale. There is no upper
                // bound, so any later date also passes.
                calendar.time = Date()
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                val startOfWeek = sdf.format(calendar.time)
                all.filter { it.date >= startOfWeek }
            }
            "LastWeek" -> {
                // The range starts one week before this week's first day and ends at this week's
                // first day, which is excluded. With weeks starting Monday and today a Thursday,
                // it covers last Monday through last Sunday.
                calendar.time = Date()
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
                val startOfLastWeek = sdf.format(calendar.time)
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                val endOfLastWeek = sdf.format(calendar.time)
                all.filter { it.date >= startOfLastWeek && it.date < endOfLastWeek }
            }
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" -> {
                val months = listOf("January","February","March","April","May","June","July","August","September","October","November","December")
                // indexOf plus one, zero-padded, turns "March" into "03", so the prefix built
                // below becomes the current year followed by "-03".
                val mStr = String.format(Locale.getDefault(), "%02d", months.indexOf(currentFilter) + 1)
                // A month is that month of the current year, so only dates that start with
                // this year and that month count.
                all.filter { it.date.startsWith("${todayStr.take(4)}-$mStr") }
            }
            else -> if (currentFilter.matches(Regex("\\d{4}"))) all.filter { it.date.startsWith(currentFilter) } else all
        }
    }


    /**
     * earningsTotal is the status-0 total from loadFunds, and the amount here is worked out the
     * same way as the breakdown figure. toInt cuts the label's percentage, so 12.5 shows as
     * "TITHES 12%".
     */
    private fun addTithesToView(earningsTotal: Double, tithesFund: DatabaseHelper.Fund?) {
        val percentage = tithesFund?.percentage ?: 10.0
        val amount = earningsTotal * (percentage / 100.0)
        
        val inflater = LayoutInflater.from(this)
        val itemView = inflater.inflate(R.layout.item_fund, llFundsList, false)
        
        itemView.findViewById<TextView>(R.id.tvFundName).text = "TITHES ${percentage.toInt()}%"
        itemView.findViewById<TextView>(R.id.tvFundValue).text = formatAmount(amount)
        
        val btnEdit = itemView.findViewById<TextView>(R.id.btnEdit)
        val btnUse = itemView.findViewById<TextView>(R.id.btnUse)
        val btnDelete = itemView.findViewById<TextView>(R.id.btnDelete)

        btnEdit.text = "Edit"
        btnEdit.visibility = View.VISIBLE
        btnUse.visibility = View.GONE
        btnDelete.visibility = View.GONE

        btnEdit.setOnClickListener {
            // When tithesFund is null, the dialog saves a new Tithes fund instead of updating one.
            showAddTithesDialog(tithesFund)
        }

        llFundsList.addView(itemView)
    }

    /**
     * The description is fixed and locked, so a save always writes the name "Tithes", and
     * loadFunds finds it by that name.
     */
    private fun showAddTithesDialog(existingFund: DatabaseHelper.Fund?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_fund)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etDescription = dialog.findViewById<EditText>(R.id.etDescription)
        val etPercentage = dialog.findViewById<EditText>(R.id.etPercentage)
        val btnSave = dialog.findViewById<Button>(R.id.btnSaveFund)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)

        tvTitle.text = "EDIT TITHES"
        etDescription.setText("Tithes")
        etDescription.isEnabled = false
        // A stored Double prints with a decimal, so 10 shows as "10.0".
        etPercentage.setText(existingFund?.percentage?.toString() ?: "10")

        btnSave.setOnClickListener {
            val percentageStr = etPercentage.text.toString()
            // Blank or unparseable input saves 10. Any parsed value is stored as it is, with no
            // bounds applied here.
            val percentage = percentageStr.toDoubleOrNull() ?: 10.0
            
            if (existingFund != null) {
                dbHelper.updateFund(existingFund.id, "Tithes", percentage)
            } else {
                dbHelper.addFund(userId, "Tithes", percentage)
            }
            // loadFunds runs before dismiss, so the list behind the dialog is already rebuilt when
            // it closes.
            loadFunds()
            dialog.dismiss()
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * totalEarnings is periodTotal, so a 20% fund over 1500 shows 300 no matter which earnings are
     * marked.
     */
    private fun addFundToView(fund: DatabaseHelper.Fund, totalEarnings: Double) {
        val inflater = LayoutInflater.from(this)
        val itemView = inflater.inflate(R.layout.item_fund, llFundsList, false)
        
        val tvName = itemView.findViewById<TextView>(R.id.tvFundName)
        val tvValue = itemView.findViewById<TextView>(R.id.tvFundValue)
        val btnEdit = itemView.findViewById<TextView>(R.id.btnEdit)
        val btnUse = itemView.findViewById<TextView>(R.id.btnUse)
        val btnDelete = itemView.findViewById<TextView>(R.id.btnDelete)

        val description = fund.description

        val amount = (fund.percentage / 100.0) * totalEarnings
        // Locale.ROOT keeps uppercasing the same on every device locale.
        tvName.text = "${description.uppercase(Locale.ROOT)} ${fund.percentage.toInt()}%"
        tvValue.text = formatAmount(amount)

        btnEdit.setOnClickListener {
            showAddFundDialog(fund)
        }
        
        val isBuiltIn = description.equals("Tithes", ignoreCase = true) || description.equals("Offerings", ignoreCase = true)

        if (isBuiltIn) {
            btnUse.visibility = View.GONE
        } else {
            btnUse.visibility = View.VISIBLE
            btnUse.setOnClickListener {
                // Use Confirmation Dialog
                val confirmDialog = Dialog(this)
                confirmDialog.setContentView(R.layout.dialog_confirmation)
                confirmDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                
                confirmDialog.findViewById<TextView>(R.id.dialogTitle).text = "Use Fund"
                confirmDialog.findViewById<TextView>(R.id.dialogMessage).text = "Are you sure you want to use this fund and reset its amount to zero?"
                
                // The database change must happen before loadFunds so that the rebuilt rows read
                // the new state.
                confirmDialog.findViewById<Button>(R.id.btnDialogOk).setOnClickListener {
                    dbHelper.resetFundAmount(fund.id)
                    loadFunds()
                    confirmDialog.dismiss()
                }
                confirmDialog.findViewById<TextView>(R.id.btnDialogCancel).setOnClickListener {
                    confirmDialog.dismiss()
                }
                confirmDialog.show()
            }
        }

        btnDelete.setOnClickListener {
            // Delete Confirmation Dialog
            val confirmDialog = Dialog(this)
            confirmDialog.setContentView(R.layout.dialog_confirmation)
            confirmDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            confirmDialog.findViewById<TextView>(R.id.dialogTitle).text = "Delete Fund"
            confirmDialog.findViewById<TextView>(R.id.dialogMessage).text = "Are you sure you want to delete this fund?"
            
            confirmDialog.findViewById<Button>(R.id.btnDialogOk).setOnClickListener {
                // After deletion the fund is gone from getFunds, so the reload drops its row and
                // its share from the Others figure.
                dbHelper.deleteFund(fund.id)
                loadFunds()
                confirmDialog.dismiss()
            }
            confirmDialog.findViewById<TextView>(R.id.btnDialogCancel).setOnClickListener {
                confirmDialog.dismiss()
            }
            confirmDialog.show()
        }

        llFundsList.addView(itemView)
    }

    private fun addOfferingsSummaryToView(earningsTotal: Double) {
        // Funds are read again here instead of being passed in, with the same first-match rule
        // that loadFunds uses for Offerings.
        val offeringsFund = dbHelper.getFunds(userId).firstOrNull { it.description.equals("Offerings", ignoreCase = true) }
        val percentage = offeringsFund?.percentage ?: 0.0
        val amount = earningsTotal * (percentage / 100.0)
        
        val inflater = LayoutInflater.from(this)
        val itemView = inflater.inflate(R.layout.item_fund, llFundsList, false)
        
        itemView.findViewById<TextView>(R.id.tvFundName).text = "OFFERINGS ${percentage.toInt()}%"
        itemView.findViewById<TextView>(R.id.tvFundValue).text = formatAmount(amount)
        
        val btnEdit = itemView.findViewById<TextView>(R.id.btnEdit)
        val btnUse = itemView.findViewById<TextView>(R.id.btnUse)
        val btnDelete = itemView.findViewById<TextView>(R.id.btnDelete)

        btnEdit.text = "Edit"
        btnUse.visibility = View.GONE
        btnDelete.visibility = View.GONE

        btnEdit.setOnClickListener {
            // A null offeringsFund makes the dialog create the Offerings fund on save.
            showAddOfferingsDialog(offeringsFund)
        }

        llFundsList.addView(itemView)
    }

    /**
     * Works like the Tithes dialog, except that a blank or unparseable percentage saves 0.
     */
    private fun showAddOfferingsDialog(existingFund: DatabaseHelper.Fund?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_fund)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etDescription = dialog.findViewById<EditText>(R.id.etDescription)
        val etPercentage = dialog.findViewById<EditText>(R.id.etPercentage)
        val btnSave = dialog.findViewById<Button>(R.id.btnSaveFund)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)

        tvTitle.text = "EDIT OFFERINGS"
        etDescription.setText("Offerings")
        etDescription.isEnabled = false
        etPercentage.setText(existingFund?.percentage?.toString() ?: "0")

        btnSave.setOnClickListener {
            val percentageStr = etPercentage.text.toString()
            val percentage = percentageStr.toDoubleOrNull() ?: 0.0
            
            if (existingFund != null) {
                dbHelper.updateFund(existingFund.id, "Offerings", percentage)
            } else {
                dbHelper.addFund(userId, "Offerings", percentage)
            }
            loadFunds()
            dialog.dismiss()
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * With no existing fund, the title and fields keep the layout's defaults and the save adds a
     * fund for userId.
     */
    private fun showAddFundDialog(existingFund: DatabaseHelper.Fund? = null) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_fund)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etDescription = dialog.findViewById<EditText>(R.id.etDescription)
        val etPercentage = dialog.findViewById<EditText>(R.id.etPercentage)
        val btnSave = dialog.findViewById<Button>(R.id.btnSaveFund)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)

        if (existingFund != null) {
            tvTitle.text = "EDIT FUND"
            etDescription.setText(existingFund.description)
            etPercentage.setText(existingFund.percentage.toString())
        }

        btnSave.setOnClickListener {
            val description = etDescription.text.toString()
            val percentageStr = etPercentage.text.toString()
            val percentage = percentageStr.toDoubleOrNull() ?: 0.0

            // The text is not trimmed, so a description of only spaces passes this check. An empty
            // one keeps the dialog open and shows a toast.
            if (description.isNotEmpty()) {
                if (existingFund != null) {
                    dbHelper.updateFund(existingFund.id, description, percentage)
                } else {
                    // A new fund named Tithes or Offerings in any case is kept out of the Others
                    // list and can become the fund the built-in rows read.
                    dbHelper.addFund(userId, description, percentage)
                }
                loadFunds()
                dialog.dismiss()
            } else {
                Toast.makeText(this, "Please enter a description", Toast.LENGTH_SHORT).show()
            }
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}
