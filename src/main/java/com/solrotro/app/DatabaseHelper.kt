/*
 * Keeps an app's users, income categories, earnings and funds in one SQLite database, with one
 * method per query or change. Each method opens the helper's readable or writable database, binds
 * its values as arguments, and closes its cursor before returning plain values or the nested data
 * classes. An earning's status starts at 0 and markEarningsAsGiven sets it to 1. The named period
 * filters (Today, Week, LastWeek, Month, Year, a month name or a four-digit year) become SQL in
 * markEarningsAsGiven and are checked in memory by matchesFilter, so the two must change together.
 * Raising DATABASE_VERSION makes onUpgrade rebuild every table and copy the rows across.
 */
package com.solrotro.app

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "SolroTro.db"
        /**
         * Any rise in this number makes SQLiteOpenHelper call onUpgrade on the next open, which
         * rebuilds all four tables in the form onCreate gives them.
         */
        private const val DATABASE_VERSION = 8

        private const val TABLE_USERS = "users"
        private const val COLUMN_ID = "id"
        private const val COLUMN_FULL_NAME = "full_name"
        private const val COLUMN_USERNAME = "username"
        private const val COLUMN_EMAIL = "email"
        private const val COLUMN_PASSWORD = "password"
        private const val COLUMN_PROFILE_PHOTO = "profile_photo"

        private const val TABLE_CATEGORIES = "categories"
        private const val COLUMN_CAT_ID = "id"
        private const val COLUMN_CAT_NAME = "name"
        
        /**
         * Earnings name their category by text, not by a categories id, so renaming or deleting a
         * category leaves existing earnings unchanged.
         */
        private const val TABLE_EARNINGS = "earnings"
        private const val COLUMN_EARN_ID = "id"
        private const val COLUMN_EARN_USER_ID = "user_id"
        private const val COLUMN_EARN_CATEGORY = "category"
        private const val COLUMN_EARN_AMOUNT = "amount"
        private const val COLUMN_EARN_DATE = "date"
        private const val COLUMN_EARN_STATUS = "status"

        private const val TABLE_FUNDS = "funds"
        private const val COLUMN_FUND_ID = "id"
        private const val COLUMN_FUND_USER_ID = "user_id"
        private const val COLUMN_FUND_DESCRIPTION = "description"
        private const val COLUMN_FUND_PERCENTAGE = "percentage"
    }

    /**
     * Runs once for a new database file, and again from onUpgrade after the old tables are renamed
     * out of the way.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE $TABLE_USERS($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,$COLUMN_FULL_NAME TEXT,$COLUMN_USERNAME TEXT UNIQUE,$COLUMN_EMAIL TEXT UNIQUE,$COLUMN_PASSWORD TEXT,$COLUMN_PROFILE_PHOTO TEXT)")
        db?.execSQL("CREATE TABLE $TABLE_CATEGORIES($COLUMN_CAT_ID INTEGER PRIMARY KEY AUTOINCREMENT,$COLUMN_CAT_NAME TEXT UNIQUE)")
        // Status defaults to 0, the state that markEarningsAsGiven moves to 1.
        db?.execSQL("CREATE TABLE $TABLE_EARNINGS($COLUMN_EARN_ID INTEGER PRIMARY KEY AUTOINCREMENT,$COLUMN_EARN_USER_ID INTEGER,$COLUMN_EARN_CATEGORY TEXT,$COLUMN_EARN_AMOUNT REAL,$COLUMN_EARN_DATE TEXT,$COLUMN_EARN_STATUS INTEGER DEFAULT 0)")
        db?.execSQL("CREATE TABLE $TABLE_FUNDS($COLUMN_FUND_ID INTEGER PRIMARY KEY AUTOINCREMENT,$COLUMN_FUND_USER_ID INTEGER,$COLUMN_FUND_DESCRIPTION TEXT,$COLUMN_FUND_PERCENTAGE REAL)")
        
        // These four rows seed a new database; after an upgrade they are cleared and replaced by
        // the copied rows.
        db?.execSQL("INSERT INTO $TABLE_CATEGORIES ($COLUMN_CAT_NAME) VALUES ('Salary')")
        db?.execSQL("INSERT INTO $TABLE_CATEGORIES ($COLUMN_CAT_NAME) VALUES ('Business')")
        db?.execSQL("INSERT INTO $TABLE_CATEGORIES ($COLUMN_CAT_NAME) VALUES ('Gift')")
        db?.execSQL("INSERT INTO $TABLE_CATEGORIES ($COLUMN_CAT_NAME) VALUES ('Allowance')")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) { 
        if (oldVersion < newVersion && db != null) {
            // The tables are made again in their current form, and each row is copied back through
            // the columns the old and new forms share, so an update keeps every user, category,
            // earning and fund. Columns the old form lacked take their defaults.
            val kept = listOf(TABLE_USERS, TABLE_CATEGORIES, TABLE_EARNINGS, TABLE_FUNDS).filter { columnNames(db, it).isNotEmpty() }
            // Renaming first frees the original names, so onCreate can make fresh tables under
            // them without a clash.
            kept.forEach { db.execSQL("ALTER TABLE $it RENAME TO old_$it") }
            onCreate(db)
            kept.forEach { table ->
                val shared = columnNames(db, table).intersect(columnNames(db, "old_$table").toSet()).joinToString(",")
                // The categories table has just been seeded by onCreate, so it is emptied before
                // the copy; otherwise the seeds would take new ids and could clash with old rows.
                db.execSQL("DELETE FROM $table")
                // OR IGNORE skips any copied row that breaks a UNIQUE rule instead of aborting the
                // whole upgrade.
                db.execSQL("INSERT OR IGNORE INTO $table ($shared) SELECT $shared FROM old_$table")
                db.execSQL("DROP TABLE old_$table")
            }
        }
    }

    private fun columnNames(db: SQLiteDatabase, table: String): List<String> {
        val cursor = db.rawQuery("PRAGMA table_info($table)", null)
        val names = mutableListOf<String>(); while (cursor.moveToNext()) names.add(cursor.getString(1)); cursor.close(); return names
    }

    /**
     * The three deletes run in one transaction, so an exception rolls them all back and the method
     * returns false. It returns true even when no row matched the id, because the delete counts
     * are not checked.
     */
    fun deleteAccount(userId: Int): Boolean {
        val db = this.writableDatabase
        db.beginTransaction()
        return try {
            db.delete(TABLE_EARNINGS, "$COLUMN_EARN_USER_ID = ?", arrayOf(userId.toString()))
            db.delete(TABLE_FUNDS, "$COLUMN_FUND_USER_ID = ?", arrayOf(userId.toString()))
            db.delete(TABLE_USERS, "$COLUMN_ID = ?", arrayOf(userId.toString()))
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            db.endTransaction()
        }
    }

    fun addUser(name: String, username: String, email: String, pass: String): Boolean {
        val values = ContentValues().apply { put(COLUMN_FULL_NAME, name); put(COLUMN_USERNAME, username); put(COLUMN_EMAIL, email); put(COLUMN_PASSWORD, pass); put(COLUMN_PROFILE_PHOTO, "") }
        // Insert returns -1 when the row is refused, for example when the username or email is
        // already taken by the UNIQUE rule.
        return this.writableDatabase.insert(TABLE_USERS, null, values) != -1L
    }

    fun updateUser(userId: Int, fullName: String, username: String): Boolean {
        val values = ContentValues().apply { put(COLUMN_FULL_NAME, fullName); put(COLUMN_USERNAME, username) }
        // Only the name fields change; false means no row has this id.
        return this.writableDatabase.update(TABLE_USERS, values, "$COLUMN_ID = ?", arrayOf(userId.toString())) > 0
    }

    /**
     * The identifier is tested against both email and username, so either works for sign-in. If no
     * row matches, the result is -1.
     */
    fun getUserId(identifier: String): Int {
        val db = this.readableDatabase; val cursor: Cursor = db.query(TABLE_USERS, arrayOf(COLUMN_ID), "$COLUMN_EMAIL = ? OR $COLUMN_USERNAME = ?", arrayOf(identifier, identifier), null, null, null)
        var userId = -1; if (cursor.moveToFirst()) userId = cursor.getInt(0); cursor.close(); return userId
    }

    /**
     * Returns an empty string when no user has this id; getUsername and getUserEmail follow the
     * same rule.
     */
    fun getUserFullName(userId: Int): String {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_FULL_NAME), "$COLUMN_ID = ?", arrayOf(userId.toString()), null, null, null)
        var name = ""; if (cursor.moveToFirst()) name = cursor.getString(0); cursor.close(); return name
    }

    fun getUsername(userId: Int): String {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_USERNAME), "$COLUMN_ID = ?", arrayOf(userId.toString()), null, null, null)
        var name = ""; if (cursor.moveToFirst()) name = cursor.getString(0); cursor.close(); return name
    }

    fun getUserEmail(userId: Int): String {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_EMAIL), "$COLUMN_ID = ?", arrayOf(userId.toString()), null, null, null)
        var email = ""; if (cursor.moveToFirst()) email = cursor.getString(0); cursor.close(); return email
    }

    /**
     * Succeeds when any user whose email or username equals the identifier has exactly this
     * password text.
     */
    fun checkUser(identifier: String, pass: String): Boolean {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_ID), "($COLUMN_EMAIL = ? OR $COLUMN_USERNAME = ?) AND $COLUMN_PASSWORD = ?", arrayOf(identifier, identifier, pass), null, null, null)
        val exists = cursor.count > 0; cursor.close(); return exists
    }

    fun updatePassword(identifier: String, newPass: String): Boolean {
        val values = ContentValues().apply { put(COLUMN_PASSWORD, newPass) }
        // Changes every row whose email or username equals the identifier, and reports true if at
        // least one changed.
        return this.writableDatabase.update(TABLE_USERS, values, "$COLUMN_EMAIL = ? OR $COLUMN_USERNAME = ?", arrayOf(identifier, identifier)) > 0
    }

    fun isUserExists(identifier: String): Boolean {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_ID), "$COLUMN_EMAIL = ? OR $COLUMN_USERNAME = ?", arrayOf(identifier, identifier), null, null, null)
        val exists = cursor.moveToFirst(); cursor.close(); return exists
    }

    /**
     * Unlike isUserExists, this checks the email column only.
     */
    fun checkEmailExists(email: String): Boolean {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_ID), "$COLUMN_EMAIL = ?", arrayOf(email), null, null, null)
        val exists = cursor.moveToFirst(); cursor.close(); return exists
    }

    /**
     * Null, not an empty string, means no user matched.
     */
    fun getPassword(identifier: String): String? {
        val db = this.readableDatabase; val cursor = db.query(TABLE_USERS, arrayOf(COLUMN_PASSWORD), "$COLUMN_EMAIL = ? OR $COLUMN_USERNAME = ?", arrayOf(identifier, identifier), null, null, null)
        var password: String? = null; if (cursor.moveToFirst()) password = cursor.getString(0); cursor.close(); return password
    }

    fun addEarning(userId: Int, category: String, amount: Double, date: String): Boolean {
        // Every new earning starts with status 0, not yet given.
        val values = ContentValues().apply { put(COLUMN_EARN_USER_ID, userId); put(COLUMN_EARN_CATEGORY, category); put(COLUMN_EARN_AMOUNT, amount); put(COLUMN_EARN_DATE, date); put(COLUMN_EARN_STATUS, 0) }
        return this.writableDatabase.insert(TABLE_EARNINGS, null, values) != -1L
    }

    fun getCategoryNames(): List<String> {
        val list = mutableListOf<String>(); val db = this.readableDatabase
        // Names come back sorted A to Z, the same order getCategories uses.
        val cursor = db.query(TABLE_CATEGORIES, arrayOf(COLUMN_CAT_NAME), null, null, null, null, "$COLUMN_CAT_NAME ASC")
        while (cursor.moveToNext()) { list.add(cursor.getString(0)) }
        cursor.close(); return list
    }

    fun addCategory(name: String): Boolean {
        val values = ContentValues().apply { put(COLUMN_CAT_NAME, name) }
        // A name that already exists breaks the UNIQUE rule and gives false.
        return this.writableDatabase.insert(TABLE_CATEGORIES, null, values) != -1L
    }

    fun updateCategory(id: Int, name: String): Boolean {
        val values = ContentValues().apply { put(COLUMN_CAT_NAME, name) }
        // A name that another category holds is refused (0 rows) instead of throwing, as insert does.
        return this.writableDatabase.updateWithOnConflict(TABLE_CATEGORIES, values, "$COLUMN_CAT_ID = ?", arrayOf(id.toString()), SQLiteDatabase.CONFLICT_IGNORE) > 0
    }

    fun deleteCategory(id: Int): Boolean {
        return this.writableDatabase.delete(TABLE_CATEGORIES, "$COLUMN_CAT_ID = ?", arrayOf(id.toString())) > 0
    }

    fun updateEarning(id: Int, category: String, amount: Double, date: String): Boolean {
        // The status is left as it was, so editing a given earning keeps it given.
        val values = ContentValues().apply { put(COLUMN_EARN_CATEGORY, category); put(COLUMN_EARN_AMOUNT, amount); put(COLUMN_EARN_DATE, date) }
        return this.writableDatabase.update(TABLE_EARNINGS, values, "$COLUMN_EARN_ID = ?", arrayOf(id.toString())) > 0
    }

    fun deleteEarning(id: Int): Boolean {
        return this.writableDatabase.delete(TABLE_EARNINGS, "$COLUMN_EARN_ID = ?", arrayOf(id.toString())) > 0
    }

    /**
     * Turns the named filter into a WHERE clause and sets status to 1 on every matching row of the
     * user. Dates are stored as yyyy-MM-dd text, so plain string comparison and LIKE prefixes
     * follow calendar order. True means at least one row was updated, including rows that were
     * already 1.
     */
    fun markEarningsAsGiven(userId: Int, dateFilter: String): Boolean {
        val db = this.writableDatabase
        val values = ContentValues().apply { put(COLUMN_EARN_STATUS, 1) }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val calendar = Calendar.getInstance()
        
        val whereClause: String
        val whereArgs: Array<String>

        when (dateFilter) {
            "Today" -> {
                whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE = ?"
                whereArgs = arrayOf(userId.toString(), today)
            }
            "Week" -> {
                calendar.time = Date()
                // Moves back to the first day of the current week for the default locale: in a
                // locale whose weeks start on Sunday, a Wednesday gives the Sunday three days
                // earlier.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                val weekStart = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                // There is no upper bound, so any date from the week start onward matches, as
                // matchesFilter's Week case also does.
                whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE >= ?"
                whereArgs = arrayOf(userId.toString(), weekStart)
            }
            "LastWeek" -> {
                calendar.time = Date()
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                // The start of the previous week is taken first, then one week is added back to
                // get the start of this week, giving the half-open range [last week start, this
                // week start).
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
                val lastWeekStart = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                val currentWeekStart = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE >= ? AND $COLUMN_EARN_DATE < ?"
                whereArgs = arrayOf(userId.toString(), lastWeekStart, currentWeekStart)
            }
            "Month" -> {
                val monthPrefix = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
                whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE LIKE ?"
                whereArgs = arrayOf(userId.toString(), "$monthPrefix%")
            }
            "Year" -> {
                val yearPrefix = SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())
                whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE LIKE ?"
                whereArgs = arrayOf(userId.toString(), "$yearPrefix%")
            }
            else -> {
                val months = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
                // A full English month name gives its index, so March is 2 and becomes "03" below,
                // limited to the current year.
                val idx = months.indexOf(dateFilter)
                if (idx >= 0) {
                    val current = String.format(Locale.getDefault(), "%02d", idx + 1)
                    whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE LIKE ?"
                    // today.take(4) is the current year, so the pattern is that year, a dash, the
                    // two-digit month, then %.
                    whereArgs = arrayOf(userId.toString(), "${today.take(4)}-$current%")
                } else {
                    // A four-digit filter is taken as a year; any other text falls through to
                    // every earning of the user.
                    if (dateFilter.matches("\\d{4}".toRegex())) {
                        whereClause = "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE LIKE ?"
                        whereArgs = arrayOf(userId.toString(), "$dateFilter%")
                    } else {
                        whereClause = "$COLUMN_EARN_USER_ID = ?"
                        whereArgs = arrayOf(userId.toString())
                    }
                }
            }
        }
        return db.update(TABLE_EARNINGS, values, whereClause, whereArgs) > 0
    }

    fun isAllGiven(userId: Int, dateFilter: String): Boolean {
        // All of the user's earnings are loaded and filtered in memory with the same filter
        // vocabulary markEarningsAsGiven uses.
        val filtered = getEarnings(userId).filter { matchesFilter(it.date, dateFilter) }
        // If empty, return false because it means there are no items to mark
        return if (filtered.isEmpty()) false else filtered.all { it.status != 0 }
    }

    /**
     * Mirrors markEarningsAsGiven's WHERE clauses for one stored date; the two must agree, or
     * isAllGiven and the other status checks would disagree with what was marked.
     */
    private fun matchesFilter(date: String, dateFilter: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // With a ParsePosition, parse returns null instead of throwing, so a date that does not
        // parse never matches, not even in the catch-all case.
        val itemDate = sdf.parse(date, ParsePosition(0)) ?: return false
        val calendar = Calendar.getInstance()
        
        return when (dateFilter) {
            "Today" -> {
                // Today is an exact string match against today's date in the stored format.
                date == sdf.format(Date())
            }
            "Week" -> {
                calendar.time = Date()
                // Compare against the start of the day, as stored dates have no time part
                calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0); calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                val start = calendar.time
                !itemDate.before(start)
            }
            "LastWeek" -> {
                calendar.time = Date()
                // Compare against the start of the day, as stored dates have no time part
                calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0); calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
                val start = calendar.time
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                val end = calendar.time
                // The start is inclusive and the end, this week's first day at midnight, is
                // exclusive, so an item from the current week is not counted as last week.
                !itemDate.before(start) && itemDate.before(end)
            }
            "Month" -> {
                val monthPrefix = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
                date.startsWith(monthPrefix)
            }
            "Year" -> {
                val yearPrefix = SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())
                date.startsWith(yearPrefix)
            }
            else -> {
                val months = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
                val idx = months.indexOf(dateFilter)
                if (idx >= 0) {
                    val current = String.format(Locale.getDefault(), "%02d", idx + 1)
                    // As in markEarningsAsGiven, a month name is checked only within the current
                    // year.
                    date.startsWith("${sdf.format(Date()).take(4)}-$current")
                } else {
                    if (dateFilter.matches("\\d{4}".toRegex())) {
                        date.startsWith(dateFilter)
                    } else {
                        // Any unrecognised filter matches every parseable date.
                        true
                    }
                }
            }
        }
    }

    fun addFund(userId: Int, description: String, percentage: Double): Boolean {
        val values = ContentValues().apply {
            put(COLUMN_FUND_USER_ID, userId)
            put(COLUMN_FUND_DESCRIPTION, description)
            put(COLUMN_FUND_PERCENTAGE, percentage)
        }
        return this.writableDatabase.insert(TABLE_FUNDS, null, values) != -1L
    }

    fun updateFund(id: Int, description: String, percentage: Double): Boolean {
        val values = ContentValues().apply {
            put(COLUMN_FUND_DESCRIPTION, description)
            put(COLUMN_FUND_PERCENTAGE, percentage)
        }
        return this.writableDatabase.update(TABLE_FUNDS, values, "$COLUMN_FUND_ID = ?", arrayOf(id.toString())) > 0
    }

    fun resetFundAmount(id: Int): Boolean {
        val values = ContentValues().apply {
            // The fund row is kept; only its percentage goes back to 0.0.
            put(COLUMN_FUND_PERCENTAGE, 0.0)
        }
        return this.writableDatabase.update(TABLE_FUNDS, values, "$COLUMN_FUND_ID = ?", arrayOf(id.toString())) > 0
    }

    fun deleteFund(id: Int): Boolean {
        return this.writableDatabase.delete(TABLE_FUNDS, "$COLUMN_FUND_ID = ?", arrayOf(id.toString())) > 0
    }

    /**
     * Columns are found by name, and getColumnIndexOrThrow throws if one is missing. The rows come
     * back in no set order.
     */
    fun getFunds(userId: Int): List<Fund> {
        val list = mutableListOf<Fund>()
        val db = this.readableDatabase
        val cursor = db.query(TABLE_FUNDS, null, "$COLUMN_FUND_USER_ID = ?", arrayOf(userId.toString()), null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FUND_ID))
                val uId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FUND_USER_ID))
                val desc = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FUND_DESCRIPTION))
                val perc = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_FUND_PERCENTAGE))
                list.add(Fund(id, uId, desc, perc))
            } while (cursor.moveToNext())
        }
        cursor.close(); return list
    }

    /**
     * Here dateFilter is a raw prefix of the stored date, not a named filter: "2024" or a
     * "yyyy-MM" value matches by LIKE. Null returns all of the user's earnings, newest date first,
     * since yyyy-MM-dd text sorts in calendar order.
     */
    fun getEarnings(userId: Int, dateFilter: String? = null): List<Earning> {
        val list = mutableListOf<Earning>(); val db = this.readableDatabase
        val selection = if (dateFilter != null) "$COLUMN_EARN_USER_ID = ? AND $COLUMN_EARN_DATE LIKE ?" else "$COLUMN_EARN_USER_ID = ?"
        val selectionArgs = if (dateFilter != null) arrayOf(userId.toString(), "$dateFilter%") else arrayOf(userId.toString())
        val cursor = db.query(TABLE_EARNINGS, null, selection, selectionArgs, null, null, "$COLUMN_EARN_DATE DESC")
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EARN_ID)); val uId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EARN_USER_ID)); val cat = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EARN_CATEGORY)); val amount = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_EARN_AMOUNT)); val date = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EARN_DATE))
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EARN_STATUS))
                list.add(Earning(id, uId, cat, amount, date, status))
            } while (cursor.moveToNext())
        }
        cursor.close(); return list
    }

    fun getEarningsByStatus(userId: Int, dateFilter: String? = null, status: Int): List<Earning> {
        // The status test runs in memory after the prefix query, so dateFilter has the same prefix
        // meaning as in getEarnings.
        return getEarnings(userId, dateFilter).filter { it.status == status }
    }

    fun getEarningsTotalByStatus(userId: Int, dateFilter: String? = null, status: Int): Double {
        // An empty list sums to 0.0.
        return getEarningsByStatus(userId, dateFilter, status).sumOf { it.amount }
    }

    fun getUnGivenEarnings(userId: Int, dateFilter: String): List<Earning> {
        // Unlike getEarningsByStatus, this takes a named filter and checks it with matchesFilter
        // over all the user's earnings.
        return getEarnings(userId).filter { it.status == 0 && matchesFilter(it.date, dateFilter) }
    }

    fun hasGivenEarnings(userId: Int, dateFilter: String): Boolean {
        // Any nonzero status counts as given, the same test isAllGiven uses.
        return getEarnings(userId).any { it.status != 0 && matchesFilter(it.date, dateFilter) }
    }

    /**
     * Status 0 is not yet given; markEarningsAsGiven writes 1, and the in-memory checks treat any
     * nonzero value as given.
     */
    data class Earning(val id: Int, val userId: Int, val category: String, val amount: Double, val date: String, val status: Int)
    data class Category(val id: Int, val name: String)
    data class Fund(val id: Int, val userId: Int, val description: String, val percentage: Double)

    /**
     * Returns id and name pairs sorted by name, in the same order as getCategoryNames.
     */
    fun getCategories(): List<Category> {
        val list = mutableListOf<Category>(); val db = this.readableDatabase
        val cursor = db.query(TABLE_CATEGORIES, null, null, null, null, null, "$COLUMN_CAT_NAME ASC")
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CAT_ID))
                val name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAT_NAME))
                list.add(Category(id, name))
            } while (cursor.moveToNext())
        }
        cursor.close(); return list
    }
}
