/*
 * Provides helpers for booking screens. They check whether a user is a company user, turn a
 * branch's gcs string into a Baidu LatLng, and produce default start and end date and hour
 * strings. They also compare "yyyy-MM-dd HH:mm:ss" strings against the current clock. Every
 * formatter is a new SimpleDateFormat in the device's default time zone, and parse throws
 * ParseException on text that does not match the pattern.
 */
package tech.syledex.etravel.util

import android.annotation.SuppressLint
import com.baidu.mapapi.model.LatLng
import java.text.SimpleDateFormat
import java.util.Date
import tech.syledex.etravel.data.Branch
import tech.syledex.etravel.data.Udata

object CommonUtils {
    /** 是否是企业用户 */
    fun isCompanyUser(udata: Udata?): Boolean {
        // A null udata gives false, and only the exact string "1" counts as a company user.
        return udata?.clienType == "1"
    }

    /** gcs TO LatLng */
    fun getLatlng(branch: Branch): LatLng {
        // gcs is read as "longitude,latitude", so "116.4,39.9" gives LatLng(39.9, 116.4). A
        // missing comma throws IndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        val ll = branch.gcs.split(",")
        val latitude = ll[1].toDouble()
        val longitude = ll[0].toDouble()
        return LatLng(latitude, longitude)
    }

    /**
     * 获取当前日期
     * yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    fun getNowDate(): String {
        val currentDate = Date()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // One hour is added before formatting, so at 23:30 this already returns the next day's
        // date.
        return dateFormat.format(currentDate.time + 60 * 60 * 1000)
    }

    /**
     * 获取当前时间
     * HH:00
     */
    @SuppressLint("SimpleDateFormat")
    fun getNowTime(): String {
        val currentTime = Date()
        val timeFormat = SimpleDateFormat("HH:00")
        // Minutes are dropped after adding one hour, so at 14:25 this returns "15:00".
        return timeFormat.format(currentTime.time+ 60 * 60 * 1000)
    }

    /**
     * 获取默认结束时间
     * 当前日期后两天
     * yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    fun getDefaultEndDate(): String {
        val currentDate = Date()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The end is now plus 1 hour plus 48 hours. The sum of 176,400,000 ms fits in Int before
        // it is added to the Long timestamp.
        return dateFormat.format(currentDate.time + 60 * 60 * 1000 + 2 * 24 * 60 * 60 * 1000)
    }

    /**
     * 获取默认结束时间
     * HH:00
     */
    @SuppressLint("SimpleDateFormat")
    fun getDefaultEndTime(): String {
        val currentTime = Date()
        val timeFormat = SimpleDateFormat("HH:00")
        // Uses the same 49-hour offset as getDefaultEndDate, so both ends fall on the same hour
        // mark.
        return timeFormat.format(currentTime.time + 60 * 60 * 1000 + 2 * 24 * 60 * 60 * 1000)
    }

    /**
     * 根据字符串 返回日期文本 yyyy-MM-dd
     * list[0]-->yyyy list[1] --> MM list[2] --> dd
     */
    fun getDateFromString(date: String): List<String> {
        // The parts come back as strings, with no check that there are three of them or that they
        // are numeric.
        return date.split("-")
    }

    /**
     * 根据字符串 返回时间 HH:00
     * list[0] --> HH
     */
    fun getTimeFromString(time: String): List<String> {
        // "15:00" splits into ["15", "00"].
        return time.split(":")
    }

    /** 检测开始时间 yyyy-MM-dd HH:mm:ss 是否在当前时间之后 */
    @SuppressLint("SimpleDateFormat")
    fun checkStartTime(time: String): Boolean {
        // Returns true when the start is equal to or later than the current moment.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time >= System.currentTimeMillis()
    }

    /** 開始時間と現在時間の差 ＜ 23時間36分 */
    @SuppressLint("SimpleDateFormat")
    fun checkTimeWithin24(time: String): Boolean {
        // The limit is 84,960,000 ms. Any start time already in the past gives a negative
        // difference, so it also returns true.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time- System.currentTimeMillis() < 23 * 60 * 60 * 1000+36 * 60 * 1000
    }

    /**
     * 現在時間が開始時間の1時間前を過ぎているかどうか
     */

    @SuppressLint("SimpleDateFormat")
    fun checkNowTimeInRange(time: String):Boolean{
        // With a start of 10:00, this returns true from just after 09:00 onward, including after
        // the start itself.
        return  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time - 60 * 60 * 1000< System.currentTimeMillis()
    }

    /**
     * Returns true once more than one hour has passed since the given creation time.
     */
    @SuppressLint("SimpleDateFormat")
    fun checkCreateTimeInRange(time: String):Boolean{
        return  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time + 60 * 60 * 1000< System.currentTimeMillis()
    }

    /** 検査終了時間 開始時間 ＜終了時間 */
    @SuppressLint("SimpleDateFormat")
    fun checkEndTime(start: String, end: String): Boolean {
        // The end must be strictly later than the start, so equal times return false.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).time > SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).time
    }
}
