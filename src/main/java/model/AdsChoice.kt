package model

/**
 * The button chosen in the consent dialog; NONE when no button was chosen.
 */
enum class AdsChoice {
    NONE,
    PERSONALIZED,
    NON_PERSONALIZED,
    PREMIUM
}
