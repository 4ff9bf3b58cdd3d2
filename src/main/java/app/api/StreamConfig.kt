/*
 * The live stream's quality presets: data saver, auto and high. Each preset fixes the encoder's
 * frame size, video bitrate and frame rate, and the stall timeout after which a publish that sends
 * nothing counts as stalled. The stored choice ("data_saver", "auto", "high_quality") is turned
 * into a preset by ThemeTinter.parseQualityMode.
 */
package app.api

enum class StreamConfig(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val bitrate: Int,
    @JvmField val fps: Int,
    @JvmField val stallTimeoutMs: Long
) {
    DATA_SAVER(640, 360, 600 * 1024, 24, 15_000L),
    AUTO(1280, 720, 1500 * 1024, 30, 10_000L),
    HIGH(1920, 1080, 3500 * 1024, 30, 8_000L)
}
