/*
 * Kinds of request sent to the sound service as an intent extra.
 */
package speaker.ui

enum class RequestType {
    SPEAKERCLEANER
}
