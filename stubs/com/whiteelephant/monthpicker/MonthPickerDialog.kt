/*
 * Stand-in for the month picker library, which is not served: a dialog with month and year
 * pickers that calls the listener back with a zero-based month.
 */
package com.whiteelephant.monthpicker

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker

class MonthPickerDialog(context: Context, listener: OnDateSetListener, year: Int, month: Int) {

    interface OnDateSetListener {
        fun onDateSet(selectedMonth: Int, selectedYear: Int)
    }

    private val monthPicker = NumberPicker(context).apply { minValue = 1; maxValue = 12; value = month + 1 }

    private val yearPicker = NumberPicker(context).apply { minValue = year; maxValue = year + 30; value = year }

    private val dialog = AlertDialog.Builder(context)
        .setView(LinearLayout(context).apply { addView(monthPicker); addView(yearPicker) })
        .setPositiveButton(android.R.string.ok) { _, _ -> listener.onDateSet(monthPicker.value - 1, yearPicker.value) }
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    fun show() = dialog.show()
}
