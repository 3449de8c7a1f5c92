/*
 * Wraps a list of entries, each holding start and end date, hour and minute strings plus a file
 * path.
 */
package com.syvorio.woongjinbooks.data

data class AppIntro(
    var appItrList: List<AppItem>
) {
    data class AppItem(

        var appItrEdHh: String,
        var appItrStMi: String,
        var appItrStDt: String,
        var appItrEdMi: String,
        var cmmFleAttPath: String,
        var appItrEdDt: String,
        var appItrStHh: String
    )
}
