/*
 * Shows one user's earnings for a chosen period, with the period total, the tithe and offering
 * shares and a button that marks the period's earnings as given. onCreate reads the user id from
 * preferences, sets up the views and listeners, and then calls loadData. Every later change (a tab
 * or chooser pick, an add, an edit, a delete, a give) ends in loadData again. loadData rereads all
 * earnings from DatabaseHelper, filters them by currentFilter, rebuilds the list, and refreshes
 * the totals, the button state and the list title. currentFilter and selectedPeriodKey are the
 * shared state that the tabs write and that filtering, titles and the give calls read.
 */
package com.solrotro.app

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DashboardActivity : AppCompatActivity() {
    private lateinit var dbHelper: DatabaseHelper
    /**
     * Stays -1 when preferences hold no "userId"; every DatabaseHelper call on this screen passes
     * this value as it is.
     */
    private var userId: Int = -1
    private lateinit var llEarningsList: LinearLayout
    /**
     * Holds "Today", "Week", "LastWeek", an English month name or a four-digit year string;
     * filterEarnings branches on it, and it is passed unchanged to markEarningsAsGiven and
     * isAllGiven.
     */
    private var currentFilter = "Today" // Default filter
    /**
     * The label picked in a chooser, or null for Today; loadData uses it for the list title only
     * when the filter is not Today, Week or LastWeek.
     */
    private var selectedPeriodKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Force light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        setupSystemBarColor()
        setContentView(R.layout.activity_dashboard)

        // Handle bottom system bars (icons) overlap
        val bottomNavContainer = findViewById<View>(R.id.bottomNavContainer)
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavContainer) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars.bottom)
            insets
        }

        // dbHelper and userId must be set before setupProfile and loadData below, since both read
        // them.
        dbHelper = DatabaseHelper(this)
        val sharedPref = getSharedPreferences("BlessingsPrefs", MODE_PRIVATE)
        userId = sharedPref.getInt("userId", -1)

        llEarningsList = findViewById(R.id.llEarningsList)

        setupHeader()
        setupProfile() // Setup username and profile click
        setupTabs()
        setupAddButton()
        setupBottomNavigation(R.id.navHome)
        setupGiveButton()

        loadData()

        // Handle scheduled notification popups
        if (intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
            // An activity recreated after a configuration change gets this same intent back, so
            // removing the extra keeps the popup from reappearing.
            intent.removeExtra("FROM_NOTIFICATION") // Trigger only once
            showReminderPopup()
        }
    }

    /**
     * Reuses the confirmation layout as a one-button notice by hiding its cancel control.
     */
    private fun showReminderPopup() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        dialog.findViewById<TextView>(R.id.dialogTitle).text = "Faithful Stewardship"
        dialog.findViewById<TextView>(R.id.dialogMessage).text = "A gentle reminder for the preparation of your tithes and offerings to the Lord. May you continue to be a channel of blessings!"
        
        val btnOk = dialog.findViewById<Button>(R.id.btnDialogOk)
        btnOk.text = "OK"
        btnOk.setOnClickListener { dialog.dismiss() }
        
        dialog.findViewById<TextView>(R.id.btnDialogCancel).visibility = View.GONE
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so on first start the profile and data load
        // twice. The repeat picks up changes made on other screens, such as ProfileActivity.
        setupProfile()
        loadData()
    }

    private fun setupProfile() {
        val profileHeader = findViewById<View>(R.id.llProfileHeader)
        val tvDashboardUsername = findViewById<TextView>(R.id.tvDashboardUsername)
        val ivDashboardProfile = findViewById<ImageView>(R.id.ivDashboardProfile)
        val sharedPref = getSharedPreferences("BlessingsPrefs", Context.MODE_PRIVATE)

        // Always fetch latest from database for dashboard header, falling back to the saved name
        val dbUser = dbHelper.getUsername(userId)
        // A blank database name falls back to the saved "username", and to "User" when no name was
        // ever saved.
        tvDashboardUsername.text = if (dbUser.isNotBlank()) dbUser else sharedPref.getString("username", "User")

        // Load profile image
        val imageName = sharedPref.getString("profileAvatar", "default_img")
        // The saved avatar is a drawable resource name looked up at runtime. getIdentifier returns
        // 0 when no drawable has that name, and then the image view keeps whatever it already
        // shows.
        val resId = resources.getIdentifier(imageName, "drawable", packageName)
        if (resId != 0) {
            ivDashboardProfile.setImageResource(resId)
        }

        profileHeader.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setupHeader() {
        val tvDay = findViewById<TextView>(R.id.tvDay)
        val tvDate = findViewById<TextView>(R.id.tvDate)

        val calendar = Calendar.getInstance()
        val dayFormatter = SimpleDateFormat("EEEE", Locale.getDefault())
        val dateFormatter = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())

        // Weekday and date use the device locale and the current time. They are set only from
        // onCreate, not from onResume.
        tvDay.text = dayFormatter.format(calendar.time).uppercase()
        tvDate.text = dateFormatter.format(calendar.time)
    }

    private fun setupSystemBarColor() {
        // Draws edge to edge behind white system bars with dark icons; the inset listener in
        // onCreate supplies the bottom padding this makes necessary.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.WHITE
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true
        insetsController.isAppearanceLightNavigationBars = true
    }

    private fun setupGiveButton() {
        val btnGive = findViewById<Button>(R.id.btnGive)
        btnGive.setOnClickListener {
            val tvTotal = findViewById<TextView>(R.id.tvTotalBlessings)
            // The total is read back from the displayed text, not from the data. For example, "$
            // 1,250.50" loses its commas and every character other than digits, dots and minus
            // signs, giving "1250.50". The "God is Good" message strips to an empty string, which
            // becomes 0.0 and leads to the toast.
            val cleanValue = tvTotal.text.toString().replace(",", "").replace(Regex("[^0-9.-]"), "")
            val total = cleanValue.toDoubleOrNull() ?: 0.0

            if (total <= 0) {
                Toast.makeText(this, "No blessings to give yet!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_confirmation)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvTitle = dialog.findViewById<TextView>(R.id.dialogTitle)
            val tvMsg = dialog.findViewById<TextView>(R.id.dialogMessage)
            val btnOk = dialog.findViewById<Button>(R.id.btnDialogOk)
            val btnCancel = dialog.findViewById<TextView>(R.id.btnDialogCancel)

            tvTitle.text = "Confirm Action"
            tvMsg.text = "Are you sure you want to return your tithes and offerings for this period?"
            btnOk.text = "YES, GIVE"

            btnOk.setOnClickListener {
                // loadData runs before the toast so the totals, badges and button state reflect
                // the statuses markEarningsAsGiven has just written.
                val success = dbHelper.markEarningsAsGiven(userId, currentFilter)
                loadData()
                if (success) {
                    Toast.makeText(this, "Thank you for your faithfulness!", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "Nothing to give for this period.", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
            btnCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * The button is driven by the full period total, including already-given earnings. With
     * nothing recorded it shows GIVE greyed but tappable, so a tap says there is nothing to give;
     * with entries that are all given it shows GIVEN disabled; otherwise it shows GIVE enabled.
     */
    private fun updateGiveButtonState(totalReceived: Double) {
        val btnGive = findViewById<Button>(R.id.btnGive)
        // Queried on every refresh, even when the total is zero and the result goes unused.
        val allGiven = dbHelper.isAllGiven(userId, currentFilter)

        // Tested before allGiven so an empty period always shows GIVE, whatever isAllGiven returns
        // for no rows.
        if (totalReceived <= 0) {
            btnGive.text = "GIVE"
            btnGive.isEnabled = true
            btnGive.setBackgroundResource(R.drawable.bg_given_button)
            btnGive.setTextColor(Color.BLACK)
        } else if (allGiven) {
            btnGive.text = "GIVEN"
            btnGive.isEnabled = false
            btnGive.setBackgroundResource(R.drawable.bg_given_button)
            btnGive.setTextColor(Color.BLACK)
        } else {
            btnGive.text = "GIVE"
            btnGive.isEnabled = true
            btnGive.setBackgroundResource(R.drawable.bg_give_button)
            btnGive.setTextColor(Color.WHITE)
        }
    }

    private fun setupTabs() {
        val tabs = listOf(
            findViewById<TextView>(R.id.tabToday),
            findViewById<TextView>(R.id.tabWeek),
            findViewById<TextView>(R.id.tabMonth),
            findViewById<TextView>(R.id.tabYear)
        )

        // Today applies at once; Week, Month and Year open a chooser and apply the pick in its
        // callback. So cancelling a chooser leaves currentFilter, selectedPeriodKey and the
        // highlight as they were.
        tabs.forEach { tab ->
            tab.setOnClickListener {
                // The highlight moves only when a period is chosen; cancelling a chooser keeps the previous tab.
                when (it.id) {
                    R.id.tabToday -> {
                        updateTabSelection(tab, tabs)
                        currentFilter = "Today"
                        selectedPeriodKey = null
                        loadData()
                    }
                    R.id.tabWeek -> {
                        val options = listOf("Current Week", "Last Week")
                        showPeriodChooser("Select Week", options) { selection ->
                            updateTabSelection(tab, tabs)
                            // "Current Week" maps to the filter "Week" and "Last Week" maps to
                            // "LastWeek"; these are the only two strings filterEarnings treats as
                            // weeks.
                            currentFilter = if (selection == "Last Week") "LastWeek" else "Week"
                            selectedPeriodKey = selection
                            loadData()
                        }
                    }
                    R.id.tabMonth -> {
                        // The month name itself becomes the filter, and filterEarnings finds it by
                        // indexOf in its own identical list. The two lists must match exactly, or
                        // a month would fall through to the year test and then show every earning.
                        val options = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
                        showPeriodChooser("Select Month", options) { selection ->
                            updateTabSelection(tab, tabs)
                            currentFilter = selection
                            selectedPeriodKey = selection
                            loadData()
                        }
                    }
                    R.id.tabYear -> {
                        val options = generateYearChoices()
                        showPeriodChooser("Select Year", options) { selection ->
                            updateTabSelection(tab, tabs)
                            currentFilter = selection
                            selectedPeriodKey = selection
                            loadData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets every tab first (a background of 0 removes it) and then highlights one, so exactly
     * one tab looks selected.
     */
    private fun updateTabSelection(selectedTab: TextView, allTabs: List<TextView>) {
        allTabs.forEach {
            it.setBackgroundResource(0)
            it.setTextColor(getColor(R.color.text_grey))
        }
        selectedTab.setBackgroundResource(R.drawable.bg_tab_selected)
        selectedTab.setTextColor(getColor(R.color.white))
    }

    private fun setupAddButton() {
        findViewById<View>(R.id.fabAddEarning).setOnClickListener {
            showAddEarningDialog()
        }
    }

    private fun loadData() {
        // Fetches every earning for the user on each call; all filtering and summing happens in
        // memory.
        val allEarnings = dbHelper.getEarnings(userId)
        
        // For the LIST, we show what's relevant to the currently selected filter
        val earnings = filterEarnings(allEarnings)

        // Only earnings with status 0 in this period count toward tithes and offerings
        val newEarnings = earnings.filter { it.status == 0 }
        // Only earnings with status 0 feed tithes and offerings, while total below includes given
        // ones. With 1000 at status 0, 500 at status 1, tithes 10 and offerings 5, the screen
        // shows a total of 1,500, tithes of 100 and offerings of 50.
        val newTotal = newEarnings.sumOf { it.amount }
        
        // Clears the rows first so repeated loads do not stack duplicate entries.
        llEarningsList.removeAllViews()
        for (earning in earnings) {
            addEarningToView(earning)
        }

        // 1. Calculate Total for the CURRENTLY VIEWED period
        val total = earnings.sumOf { it.amount }
        val tvTotal = findViewById<TextView>(R.id.tvTotalBlessings)
        val message = "God is Good. All the time."
        
        // A zero or negative total shows the message instead of a number; the give button's parse
        // turns that message into 0.
        if (total <= 0) {
            tvTotal.text = message
        } else {
            tvTotal.text = formatAmount(total)
        }

        // 2. Tithes (calculated only from status 0 earnings)
        val funds = dbHelper.getFunds(userId)
        val tithesFund = funds.find { it.description.equals("Tithes", ignoreCase = true) }
        // With no fund described as "Tithes" (case ignored), tithes default to 10 percent; a
        // missing "Offerings" fund defaults to 0 percent.
        val tithePerc = tithesFund?.percentage ?: 10.0
        
        val tvTithesLabel = findViewById<TextView>(R.id.tvTithesLabel)
        // %.0f rounds the percentage for the label only, so 12.5 shows as "13" while the value
        // line still uses 12.5.
        tvTithesLabel.text = String.format(Locale.getDefault(), "TITHES %.0f%%", tithePerc)
        findViewById<TextView>(R.id.tvTithesValue).text = formatAmount(tithePerc / 100.0 * newTotal)

        // 3. Offerings (calculated only from status 0 earnings)
        val offeringsFund = funds.find { it.description.equals("Offerings", ignoreCase = true) }
        val offPerc = offeringsFund?.percentage ?: 0.0
        
        val tvOfferingsLabel = findViewById<TextView>(R.id.tvOfferingsLabel)
        tvOfferingsLabel.text = String.format(Locale.getDefault(), "OFFERINGS %.0f%%", offPerc)
        findViewById<TextView>(R.id.tvOfferingsValue).text = formatAmount(newTotal * (offPerc / 100.0))

        updateGiveButtonState(total)

        // Today and the two week filters get fixed wording; a month or year shows the chooser
        // label, or the raw filter if no label is stored.
        val titleSuffix = when (currentFilter) {
            "Today" -> "Today"
            "Week" -> "This Week"
            "LastWeek" -> "Last Week"
            else -> selectedPeriodKey ?: currentFilter
        }
        findViewById<TextView>(R.id.tvListTitle).text = "List of Blessings - $titleSuffix"
    }

    private fun formatAmount(amount: Double): String {
        // The currency preference is reread on every call. Its first space-separated word becomes
        // the prefix, and "None" or a missing value means no prefix.
        val sharedPref = getSharedPreferences("BlessingsPrefs", MODE_PRIVATE)
        val currencyPref = sharedPref.getString("appCurrency", "None") ?: "None"
        val symbol = if (currencyPref == "None") "" else currencyPref.split(" ")[0]
        
        // Whole amounts drop decimals and others keep two, both with locale grouping: 1500.0 gives
        // "1,500" and 1500.5 gives "1,500.50".
        val formattedAmount = if (amount % 1.0 == 0.0) {
            String.format(Locale.getDefault(), "%,.0f", amount)
        } else {
            String.format(Locale.getDefault(), "%,.2f", amount)
        }
        
        return if (symbol.isEmpty()) formattedAmount else "$symbol $formattedAmount"
    }

    private fun filterEarnings(all: List<DatabaseHelper.Earning>): List<DatabaseHelper.Earning> {
        // All comparisons below are string comparisons on yyyy-MM-dd, which sort in date order
        // only if stored dates use this exact zero-padded form.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = sdf.format(Date())

        return when (currentFilter) {
            "Today" -> all.filter { it.date == today }
            "Week" -> {
                // Logic: This Week (Starting from firstDayOfWeek)
                val startOfWeekCal = Calendar.getInstance().apply { 
                    // Setting DAY_OF_WEEK to firstDayOfWeek moves to that day within the current
                    // week. The time of day is kept, but only the date part is formatted.
                    timeInMillis = System.currentTimeMillis()
                    set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                }
                val startDate = sdf.format(startOfWeekCal.time)
                // Filter from start of this week onwards
                all.filter { it.date >= startDate }
            }
            "LastWeek" -> {
                // Logic: Previous 7-day block
                val startOfThisWeekCal = Calendar.getInstance().apply { 
                    timeInMillis = System.currentTimeMillis()
                    set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                }
                // Go back one week for start of Last Week
                startOfThisWeekCal.add(Calendar.WEEK_OF_YEAR, -1)
                val startDate = sdf.format(startOfThisWeekCal.time)
                
                // Go forward one week from Last Week start to get its exclusive end
                val endOfLastWeekCal = startOfThisWeekCal.clone() as Calendar
                endOfLastWeekCal.add(Calendar.WEEK_OF_YEAR, 1)
                val endDate = sdf.format(endOfLastWeekCal.time) // Exclusive
                
                all.filter { it.date >= startDate && it.date < endDate }
            }
            else -> {
                val monthList = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
                val monthIndex = monthList.indexOf(currentFilter)
                if (monthIndex >= 0) {
                    val targetMonth = String.format(Locale.getDefault(), "%02d", monthIndex + 1)
                    // A month is that month of the current year. For example, "March" gives index
                    // 2 and target "03", so in 2026 it matches the dates that start with "2026-03".
                    all.filter { it.date.startsWith("${today.take(4)}-$targetMonth") }
                } else {
                    // A four-digit year matches dates by prefix; any other filter string falls
                    // through and returns every earning unfiltered.
                    if (currentFilter.matches(Regex("\\d{4}"))) {
                        all.filter { it.date.startsWith(currentFilter) }
                    } else {
                        all
                    }
                }
            }
        }
    }

    /**
     * Builds one row per earning and attaches it to the list. Edit reopens the add dialog with
     * this earning, and delete asks first, then removes the row and reloads.
     */
    private fun addEarningToView(earning: DatabaseHelper.Earning) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.item_earning, llEarningsList, false)

        val tvAmount = view.findViewById<TextView>(R.id.tvAmount)
        val tvDate = view.findViewById<TextView>(R.id.tvDate)
        val tvCategory = view.findViewById<TextView>(R.id.tvCategory)
        val tvStatusBadge = view.findViewById<TextView>(R.id.tvStatusBadge)
        val btnEdit = view.findViewById<TextView>(R.id.btnEdit)
        val btnDelete = view.findViewById<TextView>(R.id.btnDelete)

        tvAmount.text = formatAmount(earning.amount)
        tvCategory.text = earning.category
        tvDate.text = earning.date

        // Only status 1 shows the badge; any other status hides it.
        if (earning.status == 1) {
            tvStatusBadge.visibility = View.VISIBLE
        } else {
            tvStatusBadge.visibility = View.GONE
        }

        btnEdit.setOnClickListener {
            showAddEarningDialog(earning)
        }

        btnDelete.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Remove Blessing")
                .setMessage("Are you sure you want to remove this blessing?")
                .setPositiveButton("Remove") { dialog, _ ->
                    dbHelper.deleteEarning(earning.id)
                    // Reloading rebuilds every row, so the deleted one disappears without being
                    // removed individually.
                    loadData()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        llEarningsList.addView(view)
    }

    private fun showPeriodChooser(title: String, items: List<String>, onSelected: (String) -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items.toTypedArray()) { dialog, which ->
                onSelected(items[which])
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun generateYearChoices(): List<String> {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Six choices: the current year and the five before it, newest first.
        return (currentYear downTo currentYear - 5).map { it.toString() }
    }

    /**
     * A null earning means add mode, with an empty amount, today's date and the layout's own
     * title. Otherwise the fields are prefilled for an edit, and Save updates that earning's id
     * instead of inserting.
     */
    private fun showAddEarningDialog(earning: DatabaseHelper.Earning? = null) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_earning)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etAmount = dialog.findViewById<EditText>(R.id.etAmount)
        val etDate = dialog.findViewById<EditText>(R.id.etDate)
        val spinnerCategory = dialog.findViewById<Spinner>(R.id.spinnerCategory)
        val btnSave = dialog.findViewById<Button>(R.id.btnSave)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)

        if (earning != null) {
            tvTitle.text = "EDIT EARNINGS"
            // Double.toString prefills, so 1500.0 appears as "1500.0", and saving parses it back
            // unchanged.
            etAmount.setText(earning.amount.toString())
            etDate.setText(earning.date)
        } else {
            etAmount.setText("")
            etDate.setText(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))
        }

        val categories = dbHelper.getCategoryNames()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCategory.adapter = adapter
        if (earning != null) {
            val index = categories.indexOf(earning.category)
            // If the earning's category is no longer among the names, the spinner stays on its
            // first entry and saving stores that entry.
            if (index >= 0) spinnerCategory.setSelection(index)
        }

        etDate.setOnClickListener {
            val cal = Calendar.getInstance()
            if (earning != null) {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // The ParsePosition overload returns null on a bad date instead of throwing, so
                // the picker then opens on today. In edit mode it opens on the stored date, not on
                // the date currently in the field.
                val d = sdf.parse(earning.date, ParsePosition(0))
                if (d != null) cal.time = d
            }

            val dpd = DatePickerDialog(this, R.style.CalendarDialogTheme, { _, year, month, dayOfMonth ->
                etDate.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, month + 1, dayOfMonth))
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            dpd.show()
        }

        btnSave.setOnClickListener {
            // Grouping commas are removed before parsing, and text that still fails to parse is
            // saved as 0.0.
            val amountStr = etAmount.text.toString().replace(",", "")
            val amount = amountStr.toDoubleOrNull() ?: 0.0
            val date = etDate.text.toString()
            // selectedItem is null when there are no category names, and then "Other" is stored.
            val category = spinnerCategory.selectedItem?.toString() ?: "Other"

            if (earning != null) {
                dbHelper.updateEarning(earning.id, category, amount, date)
            } else {
                dbHelper.addEarning(userId, category, amount, date)
            }
            loadData()
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showLogoutConfirmation() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.dialogTitle).text = "Logout"
        dialog.findViewById<TextView>(R.id.dialogMessage).text = "Are you sure you want to logout?"
        dialog.findViewById<Button>(R.id.btnDialogOk).setOnClickListener {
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
