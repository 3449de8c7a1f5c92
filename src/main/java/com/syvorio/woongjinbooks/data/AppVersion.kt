/*
 * Wraps a list of entries, each pairing a version string with an update-method string.
 */
package com.syvorio.woongjinbooks.data

data class AppVersion(
    var appVersionList: List<Version>
) {
    data class Version(
        var appVersion: String,
        var appVerUpdMethod: String
    )
}
