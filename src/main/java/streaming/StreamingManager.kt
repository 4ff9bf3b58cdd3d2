/*
 * Controller of the background streaming pipeline of StreamingService: it owns the camera frame
 * streamer (SimpleCameraStreamer), publishes the pipeline state and the streaming flag as state
 * flows, and runs the three steps whose bodies are InitStreamingCoroutine (set up the streamer
 * once), StartStreamingCoroutine and StopStreamingCoroutine. Each step reports success.
 */
package streaming

import app.api.InitStreamingCoroutine
import app.api.LocationProvider
import app.api.SimpleCameraStreamer
import app.api.StartStreamingCoroutine
import app.api.StopStreamingCoroutine
import app.api.StreamState
import com.solvorio.StreamingService
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicBoolean

class StreamingManager(
    @JvmField val service: StreamingService,
    @JvmField val locationProvider: LocationProvider?
) {
    @JvmField val initialized = AtomicBoolean(false)
    @JvmField val streaming = AtomicBoolean(false)
    @JvmField var streamer: SimpleCameraStreamer? = null
    /** Null until the first step runs. */
    @JvmField val stateFlow = MutableStateFlow<StreamState?>(null)
    @JvmField val streamingFlow = MutableStateFlow(false)

    fun initializeStreamingCoroutine(): Boolean = InitStreamingCoroutine(this, null).invoke(null, null) as Boolean

    fun startStreamingCoroutine(): Boolean = StartStreamingCoroutine(this, null).invoke(null, null) as Boolean

    fun stopStreamingCoroutine(): Boolean = StopStreamingCoroutine(this, null).invoke(null, null) as Boolean
}
