package model

/**
 * The drawer item chosen, run once the drawer has closed.
 */
enum class DrawerAction {
    NONE,
    SHARE,
    RATE_THE_APP,
    REMOVE_ADS,
    PRIVACY_POLICY,
    CHANGE_CONSENT
}
