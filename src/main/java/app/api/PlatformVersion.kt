/*
 * A Java runtime version as the TLS code of the streaming library's network stack reads it: the
 * major part of java.version and the update number (-1 when there is none). ConfigProvider kind 3
 * builds it; MINIMAL_SUPPORTED is the value used when java.version cannot be read.
 */
package app.api

data class PlatformVersion(val major: String, val minor: Int) {
    companion object {
        @JvmField
        val MINIMAL_SUPPORTED = PlatformVersion("1.8.0", 161)
    }
}
