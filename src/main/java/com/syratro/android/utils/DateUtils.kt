/*
 * Date helpers that format, parse and compute time windows relative to the current moment. Most of
 * them format with SimpleDateFormat under Locale.CHINA. Day, week and month windows are built from
 * oneDayTimes arithmetic. getWeek supplies a Monday-based day number (Monday 1 … Sunday 7), which
 * the week methods use to step back to Monday and forward to Sunday. Midnight is found by
 * subtracting (now + raw zone offset) modulo one day, which ignores daylight saving. No state is
 * kept beyond the fixed day and month lengths.
 */
package com.syratro.android.utils

import android.text.TextUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils{

    val oneDayTimes = 24 * 60 * 60 * 1000L
    /**
     * A fixed 30-day span, not a calendar month.
     */
    val oneMonthTimes = 30*oneDayTimes
    private val TAG = "DataUtils"


    fun getTodayData(format:String):String{
        val sd = SimpleDateFormat(format, Locale.CHINA)
        return sd.format(Date(System.currentTimeMillis()))
    }


    fun getDayAgoData(format:String):String{
        val sd = SimpleDateFormat(format, Locale.CHINA)
        return sd.format(Date(System.currentTimeMillis() - oneDayTimes))
    }

    fun getDayLaterData(format:String):String{
        val sd = SimpleDateFormat(format, Locale.CHINA)
        return sd.format(Date(System.currentTimeMillis() + oneDayTimes))
    }

    /**
     * leftDay counts days backwards: 2 formats the moment 48 hours before now, and a negative
     * value moves forward.
     */
    fun getLeftDayData(format:String,leftDay:Int):String{
        val sd = SimpleDateFormat(format, Locale.CHINA)
        return sd.format(Date(System.currentTimeMillis() - oneDayTimes*leftDay))
    }

    /**
     * Builds "start至end" for the Monday-to-Sunday week leftWeek weeks back. With getWeek 3
     * (Wednesday), start is now minus 2 days and end is now plus 4 days, both shifted back
     * 7*leftWeek days and both keeping the current clock time.
     */
    fun getLeftWeekData(formatStart:String,formatEnd:String,leftWeek:Int) = getWeek().run {
        SimpleDateFormat(formatStart, Locale.CHINA).format(Date(System.currentTimeMillis() - oneDayTimes * (this - 1) - oneDayTimes * 7 * leftWeek)) +"至"+
        SimpleDateFormat(formatEnd, Locale.CHINA).format(Date(System.currentTimeMillis() + oneDayTimes * (7-this) - oneDayTimes * 7 * leftWeek))
    }


    /**
     * Calendar.add clamps to the target month's length, so 31 March minus one month gives the last
     * day of February.
     */
    fun getLeftMouthData(format:String,leftMouth:Int):String{
        val date = Calendar.getInstance()
        date.add(Calendar.MONTH, -leftMouth)
        val sd = SimpleDateFormat(format, Locale.CHINA)
        return sd.format(date.time)
    }

    /**
     * If parsing throws ParseException, date keeps its Date() value and the current time is
     * returned; a null dateString throws from !! before parsing.
     */
    fun getStringToDate(dateString: String?, pattern: String): Long {
        val dateFormat = SimpleDateFormat(pattern,Locale.CHINA)//此处为格式，影响到返回值的大小
        var date = Date()
        try {
            date = dateFormat.parse(dateString!!)//解析失败抛异常
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date.time
    }

    /**
     * Rounds down to whole minutes: 5,400,000 ms is 90 minutes, giving "1时30分"; under an hour the
     * result is prefixed with "0时".
     */
    fun longTimeToString(time:Long):String {
        val min = time/(1000)/60
        if (min < 60) {
            return "0时" + min + "分"
        }
        val minInt = min.toInt()
        val hour = minInt / 60
        val min2 = minInt % 60
        return hour.toString() + "时" + min2 + "分"
    }

    fun longTimeToString(format:String,time:Long):String{
        val sd = SimpleDateFormat(format,Locale.CHINA)
        return sd.format(Date(time))

    }

    /**
     * time is in seconds; formatting in GMT turns 3661 into 01:01:01, and values of a day or more
     * wrap past 24 hours.
     */
    fun toHHmmss(time: Long): String {
        val formatter: DateFormat = SimpleDateFormat("HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return formatter.format(time * 1000)!!
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (Sunday 1 … Saturday 7) to Monday-based numbering in GMT+8, so
     * Sunday becomes 7 and Monday 1.
     */
    fun getWeek():Int{
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("GMT+8:00")
        return when(calendar.get(Calendar.DAY_OF_WEEK).toString()){
            "1"->{
                7
            }
            "2"->{
                1
            }
            "3"->{
                2
            }
            "4"->{
                3
            }
            "5"->{
                4
            }
            "6"->{
                5
            }
            "7"->{
                6
            }
            else->0
        }
    }

    /**
     * This overload maps Sunday to 7, Monday to 6 and so on down to Saturday 1; a null date means
     * the current time.
     */
    fun getWeekOfDate(dt: Date?): Int {
        val weekDays = intArrayOf(7, 6, 5, 4, 3, 2, 1)
        val cal = Calendar.getInstance()
        if (dt != null) {
            cal.time = dt
        }

        //星期几在数组中的下标
        var w = cal[Calendar.DAY_OF_WEEK] - 1
        if (w < 0) {
            w = 0
        }
        return weekDays[w]
    }
    /**
     * Uses the same Monday-based numbering as getWeek, but in the default zone; 0 means the
     * current time.
     */
    fun getWeekOfDate(dt: Long): Int {
        val weekDays = intArrayOf(7, 1, 2, 3, 4, 5, 6)
        val cal = Calendar.getInstance()
        if (dt != 0L) {
            cal.time = Date(dt)
        }

        //星期几在数组中的下标
        var w = cal[Calendar.DAY_OF_WEEK] - 1
        if (w < 0) {
            w = 0
        }
        return weekDays[w]
    }



    /**
     * Returns [Monday 00:00, Sunday 23:59:59] in milliseconds for the week leftWeek weeks back,
     * taking midnight from the raw offset and Monday from getWeek.
     */
    fun getFirstAndLastDayOfWeek(leftWeek:Int):LongArray{
        val now = System.currentTimeMillis()
        val zero =now - (now + TimeZone.getDefault().rawOffset)%oneDayTimes
        val week = getWeek()
        return longArrayOf(zero - (oneDayTimes)*(week-1) - ((oneDayTimes) *7*leftWeek),zero+(oneDayTimes)-1000+ (oneDayTimes)*(7-week) - ((oneDayTimes) *7*leftWeek).apply {
            System.out.println("cal.getTime().getTime()-->")
        })

    }

    /**
     * leftMonth is added, so -1 means last month; the first and last days keep the current clock
     * time until they are truncated below.
     */
    fun getFirstAndLastDayOfMouth(leftMonth:Int):LongArray{
        val cale = Calendar.getInstance()

        cale.add(Calendar.MONTH, leftMonth)
        cale[Calendar.DAY_OF_MONTH] = 1

        val firstDay = cale.time.time

        val cale2 = Calendar.getInstance()

        cale2.add(Calendar.MONTH, leftMonth)
        cale2[Calendar.DAY_OF_MONTH] = cale2.getActualMaximum(Calendar.DAY_OF_MONTH)

        val lastDay = cale2.time.time

        val monthStart = firstDay - (firstDay + TimeZone.getDefault().rawOffset)%oneDayTimes
        // Both ends are truncated to midnight; the end then gets one day minus one second, giving
        // 23:59:59 on the month's last day.
        return longArrayOf(monthStart,lastDay - (lastDay + TimeZone.getDefault().rawOffset)%oneDayTimes + oneDayTimes -1000)
    }

    //今天的0点时刻
    fun getZeroDayTime():Long{
        val now = System.currentTimeMillis()
        val zero = now - (now + TimeZone.getDefault().rawOffset)%oneDayTimes
        return zero
    }

    //今天的最后一秒 (23:59:59)
    fun getEndOfDayTime():Long{
        val now = System.currentTimeMillis()
        val endOfDay =now - (now + TimeZone.getDefault().rawOffset)%oneDayTimes+(oneDayTimes-1000)
        return endOfDay
    }

    /**
     * Steps back from Sunday 23:59:59, filling slots 6 down to 0, so index 0 holds Monday of the
     * current week.
     */
    fun getWeekFormatDate(format: String):Array<String?>{
        val d:Array<String?> = arrayOfNulls(7)
        val r = getFirstAndLastDayOfWeek(0)
        val end =r[1]
        for (i in 0..6){
            d[6-i] = longTimeToString(format,end- ((oneDayTimes) *i))
        }

        return d
    }

    fun getMonthAllDay(leftMonth:Int):Int{
        val a = Calendar.getInstance()
        a.add(Calendar.MONTH, leftMonth)
        a[Calendar.DATE] = 1 //设置为1号,当前日期既为本月第一天
        // Rolling back from the 1st wraps to the month's last day without changing the month, so
        // the result is the month length, for example 29 for a leap-year February.
        a.roll(Calendar.DATE, -1)
        return a[Calendar.DATE]
    }

    fun getMonthDayFromFirstToToday():Int{
        // Today's day of the month equals the count of days elapsed since the 1st, inclusive.
        return longTimeToString("dd",System.currentTimeMillis()).toInt()
    }

    fun getYear(): Int {
        val cal = Calendar.getInstance()
        return cal[Calendar.YEAR]
    }

    fun getAge(birthDay: Date): Int {
        val cal = Calendar.getInstance()
        if (cal.before(birthDay)) {
            throw IllegalArgumentException()
        }
        val yearNow = cal[Calendar.YEAR]
        val monthNow = cal[Calendar.MONTH]
        val dayOfMonthNow = cal[Calendar.DAY_OF_MONTH]
        cal.time = birthDay
        val yearBirth = cal[Calendar.YEAR]
        val monthBirth = cal[Calendar.MONTH]
        val dayOfMonthBirth = cal[Calendar.DAY_OF_MONTH]
        // The age is one less when this year's birthday has not yet been reached by month and day.
        val age = yearNow - yearBirth
        return if (monthNow < monthBirth || (monthNow == monthBirth && dayOfMonthNow < dayOfMonthBirth)) age - 1 else age
    }

    fun getDate(str: String, pattern: String = "yyyy-MM-dd "):Date{
        // An empty str throws NullPointerException with a message; parsing uses the default
        // locale, and a mismatch throws ParseException.
        if (TextUtils.isEmpty(str)){
            throw NullPointerException("时间不能为空")
        }
        return SimpleDateFormat(pattern).parse(str)!!
    }


}
