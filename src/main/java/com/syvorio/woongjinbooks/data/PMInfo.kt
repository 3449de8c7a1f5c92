/*
 * Jackson fills this from JSON and skips unknown keys, giving a window as separate date and time
 * strings plus a message, title and activity flag. isPMS joins each date with its time and reports
 * whether now lies inside the window, but only when the flag is set. getPmTime formats the same
 * window as two Korean lines, or returns null on failure.
 */
package com.syvorio.woongjinbooks.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.orhanobut.logger.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
class PMInfo {
    @JsonProperty("startTime")
    var startTime: String? = null

    @JsonProperty("endTime")
    var endTime: String? = null

    @JsonProperty("fromDate")
    var fromDate: String? = null

    @JsonProperty("endDate")
    var endDate: String? = null

    @JsonProperty("message")
    var message: String? = null

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("activity")
    var isActivity = false

    fun isPMS(): Boolean {
        if (isActivity == true) {
            try {
                val now = Date()
                val stDate = dateTimeFormat.parse("$fromDate $startTime")
                val edDate = dateTimeFormat.parse("$endDate $endTime")

                // Both ends are inclusive. A null field becomes the text "null" in the joined
                // string, so parsing throws and the method returns false.
                if (stDate.time <= now.time && edDate.time >= now.time) return true

            } catch (e: ParseException) {
                Logger.e("PM CHECK Error [$e]")
            }
        }
        return false
    }

    /**
     * Each instance holds its own formatters, because a SimpleDateFormat must not be used from
     * several threads at once.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA)
    private val displayDateFormat = SimpleDateFormat("yyyy/MM/dd(EEE) HH:mm", Locale.KOREA)

    fun getPmTime() = try {
        val stDate = dateTimeFormat.parse("$fromDate $startTime")
        val edDate = dateTimeFormat.parse("$endDate $endTime")

        StringBuilder("*작업일시:\n").run {
            append(displayDateFormat.format(stDate)).append(" 부터\n")
            append(displayDateFormat.format(edDate)).append(" 까지")
        }.toString()
    } catch (e: Exception) {
        Logger.e("PM CHECK GET PM TIME Erorr = $e")
        null
    }
}
