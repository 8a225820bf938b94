/*
 * Stores days of the week as a 7-bit mask and converts between that mask and java.util.Calendar
 * day constants. Instances never change. The companion builds them from raw bits or from Calendar
 * days, and isBitOn tests membership through the same bitOf mapping, so both directions agree.
 * Equality and hashing use the mask alone.
 */
package com.evdarix.deskclock.data

import java.util.Calendar

/**
 * A set of weekdays held as bits: Monday is bit 0, Tuesday bit 1, ... Sunday bit 6.
 */
class Weekdays private constructor(bits: Int) {

    /** The set as bits, Monday lowest. */
    val bits: Int = bits and ALL_BITS

    /** True if the java.util.Calendar day (SUNDAY..SATURDAY) is in the set. */
    fun isBitOn(calendarDay: Int): Boolean {
        // An out-of-range day gets mask 0 from bitOf, so it is never reported as on.
        return bits and bitOf(calendarDay) != 0
    }

    val isRepeating: Boolean
        get() = bits != 0

    override fun equals(other: Any?): Boolean = other is Weekdays && other.bits == bits

    override fun hashCode(): Int = bits

    override fun toString(): String {
        // Monday through Saturday, then Sunday, follows bit order; WEEKENDS prints as Weekdays[7,
        // 1].
        val days = (Calendar.MONDAY..Calendar.SATURDAY) + Calendar.SUNDAY
        return "Weekdays" + days.filter { isBitOn(it) }
    }

    /** The orders a week is shown in; calendarDays lists java.util.Calendar days. */
    enum class Order(vararg days: Int) {
        SAT_TO_FRI(Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY),
        SUN_TO_SAT(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY),
        MON_TO_SUN(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);

        val calendarDays: List<Int> = days.toList()
    }

    companion object {
        private const val ALL_BITS = 0x7F

        @JvmField
        val NONE = Weekdays(0)

        @JvmField
        val ALL = Weekdays(ALL_BITS)

        @JvmField
        val WEEKENDS = fromCalendarDays(Calendar.SATURDAY, Calendar.SUNDAY)

        @JvmStatic
        fun fromBits(bits: Int): Weekdays = Weekdays(bits)

        /** Builds a set from java.util.Calendar day constants (SUNDAY = 1 .. SATURDAY = 7). */
        @JvmStatic
        fun fromCalendarDays(vararg calendarDays: Int): Weekdays {
            var bits = 0
            for (day in calendarDays) {
                // A duplicate day sets the same bit again, and an unknown value adds nothing.
                bits = bits or bitOf(day)
            }
            return Weekdays(bits)
        }

        /**
         * Example: TUESDAY (3) gives 1 shl (3 - 2) = 2, and SUNDAY gives 64.
         */
        private fun bitOf(calendarDay: Int): Int {
            // Monday (2) maps to bit 0 and Sunday (1) to bit 6.
            return when (calendarDay) {
                in Calendar.MONDAY..Calendar.SATURDAY -> 1 shl (calendarDay - Calendar.MONDAY)
                Calendar.SUNDAY -> 1 shl 6
                else -> 0
            }
        }
    }
}
