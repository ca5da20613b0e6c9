package sweep

/**
 * The state of a sweep: UNDEFINED until one ends, then COMPLETED or ABORTED.
 */
enum class SweepStatus {
    UNDEFINED,
    COMPLETED,
    ABORTED
}
