package androidx.databinding

/**
 * Left out of the runtime library: the data binding compiler writes it for each app. This app
 * binds no custom adapters, so it has no members.
 */
interface DataBindingComponent
