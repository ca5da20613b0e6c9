package databinding

/**
 * The ids of the layout variables, as the data binding compiler numbers them.
 */
object BR {
    const val _all = 0
    const val speakerModel = 1
    const val viewModel = 2
}
