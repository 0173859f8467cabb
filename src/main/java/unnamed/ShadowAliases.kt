@file:Suppress("unused")
package unnamed

/** A dialog button's action: it runs when the button is pressed, and its result is not read. */
typealias Callback = () -> Any
