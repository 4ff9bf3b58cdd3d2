/*
 * States of the background streaming pipeline (StreamingManager.stateFlow): READY once the camera
 * streamer is set up, STARTING and STREAMING around a start, STOPPING around a stop, ERROR after a
 * failed step.
 */
package app.api

enum class StreamState { READY, STARTING, STREAMING, STOPPING, ERROR }
