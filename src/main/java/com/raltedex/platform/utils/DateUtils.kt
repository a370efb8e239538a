package com.raltedex.platform.utils

import com.raltedex.platform.entity.TimeBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private val dayLabels = listOf("今天", "明天", "后天")
    private val timeBlocks = listOf(
        "08:00-10:00", "10:00-12:00", "12:00-14:00", "14:00-16:00", "16:00-18:00", "18:00-20:00", "20:00-22:00"
    )

    fun getCurrentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /** Today, tomorrow and the day after as labels such as "今天 12-17". */
    fun getFormattedDates(): List<String> = nextDays("MM-dd").mapIndexed { i, day -> "${dayLabels[i]} $day" }

    /** The same three days as yyyyMMdd, e.g. 20241217. */
    fun getSimpleFormattedDatesAsInt(): List<Int> = nextDays("yyyyMMdd").map { it.toInt() }

    fun generateTimeBeanList(): MutableList<TimeBean> = timeBlocks.mapTo(mutableListOf()) { TimeBean(it) }

    private fun nextDays(pattern: String): List<String> {
        val format = SimpleDateFormat(pattern, Locale.US)
        val calendar = Calendar.getInstance()
        return List(3) { i ->
            if (i > 0) calendar.add(Calendar.DAY_OF_MONTH, 1)
            format.format(calendar.time)
        }
    }
}
