/*
 * Lists the categories stored through DatabaseHelper and lets the user add, rename and delete
 * them. onResume rebuilds the list whenever the screen returns, and every successful add, update
 * or delete calls renderCategories again so the rows match the database. Each row reuses the
 * earning item layout with its date and category lines hidden. One dialog serves both adding and
 * editing, chosen by whether a category id is passed. The bottom navigation buttons start another
 * screen and finish this one.
 */
package com.solrotro.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale

class EarningCategoryActivity : AppCompatActivity() {

    private lateinit var dbHelper: DatabaseHelper
    private lateinit var listContainer: LinearLayout
    /**
     * Read from the "BlessingsPrefs" store in onCreate; it holds -1 when no user id has been
     * saved.
     */
    private var userId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        dbHelper = DatabaseHelper(this)
        val sharedPrefs = getSharedPreferences("BlessingsPrefs", MODE_PRIVATE)
        userId = sharedPrefs.getInt("userId", -1)

        listContainer = findViewById(R.id.llCategoriesList)

        // Called with no arguments, so the dialog opens in add mode.
        findViewById<FloatingActionButton>(R.id.fabAddCategory).setOnClickListener {
            showCategoryDialog()
        }

        val tvTitle = findViewById<TextView>(R.id.tvNavCategories)
        val popOutAnim = AnimationUtils.loadAnimation(this, R.anim.pop_out)
        tvTitle.startAnimation(popOutAnim)

        // Each navigation button finishes this activity after starting the next, so Back does not
        // return here; the categories button does nothing because this screen is already showing.
        findViewById<View>(R.id.navHome).setOnClickListener {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.navFunds).setOnClickListener {
            startActivity(Intent(this, FundsActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.navCategories).setOnClickListener { }
        findViewById<View>(R.id.navSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
            finish()
        }

        setupSystemBarColor()
    }

    private fun setupSystemBarColor() {
        // Content is allowed to draw behind the system bars, which are then made transparent so it
        // shows through.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onResume() {
        super.onResume()
        // Rendering here rather than in onCreate rebuilds the list each time the activity comes
        // back to the foreground, so changes made elsewhere appear.
        renderCategories()
    }

    private fun renderCategories() {
        // This method runs again after every change, so without clearing first the old rows would
        // stay and the list would repeat.
        listContainer.removeAllViews()
        val categories = dbHelper.getCategories()
        // An empty result shows one placeholder text and returns before the row loop.
        if (categories.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "No categories yet"
                setTextColor(getColor(R.color.text_grey))
                textSize = 16f
                setPadding(16, 32, 16, 32)
            }
            listContainer.addView(emptyText)
            return
        }

        for (category in categories) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.item_earning, listContainer, false)

            // Category name in the same style as earning item's first line (tvAmount)
            val tvName = itemView.findViewById<TextView>(R.id.tvAmount).apply {
                text = category.name.uppercase(Locale.getDefault())
                textSize = 14f
                // A width of 0 with weight 1 makes the name fill the space left in the row; the
                // cast requires tvAmount's parent to be a LinearLayout.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    width = 0
                    weight = 1f
                }
            }

            // These two lines hold earning details and have no meaning for a category row.
            itemView.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvCategory).visibility = View.GONE

            val editBtn = itemView.findViewById<TextView>(R.id.btnEdit)
            val deleteBtn = itemView.findViewById<TextView>(R.id.btnDelete)
            editBtn.text = "Edit"
            // The delete button is set visible here rather than relying on the layout's default
            // state.
            deleteBtn.visibility = View.VISIBLE

            editBtn.setOnClickListener { showCategoryDialog(category.id, category.name) }
            // Deletion runs at once with no confirmation step, and the list is then redrawn from
            // the database.
            deleteBtn.setOnClickListener {
                dbHelper.deleteCategory(category.id)
                renderCategories()
            }

            listContainer.addView(itemView)
        }
    }

    /**
     * A null categoryId means add mode; a non-null one means edit with existingName filled in. For
     * example, showCategoryDialog(3, "Food") shows "EDIT CATEGORY" with a "Save" button and calls
     * updateCategory(3, name).
     */
    private fun showCategoryDialog(categoryId: Int? = null, existingName: String? = null) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_category)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etCategoryName = dialog.findViewById<EditText>(R.id.etCategoryName)
        val btnSave = dialog.findViewById<Button>(R.id.btnSaveCategory)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val title = dialog.findViewById<TextView>(R.id.tvDialogTitle)

        title.text = if (categoryId == null) "ADD CATEGORY" else "EDIT CATEGORY"
        etCategoryName.setText(existingName ?: "")
        btnSave.text = if (categoryId == null) "Add" else "Save"

        btnSave.setOnClickListener {
            // Trimming makes a name of only spaces count as empty, so it is refused with a toast
            // and the dialog stays open.
            val name = etCategoryName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "Please enter a category name", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val success = if (categoryId == null) {
                dbHelper.addCategory(name)
            } else {
                dbHelper.updateCategory(categoryId, name)
            }
            // A false result from either call is reported as a duplicate name, and the dialog
            // stays open so the user can change it.
            if (success) {
                renderCategories()
                dialog.dismiss()
            } else {
                Toast.makeText(this, "Category already exists", Toast.LENGTH_SHORT).show()
            }
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
