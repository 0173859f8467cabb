/*
 * An open Screen subclass that adds nothing and inherits Screen's behaviour unchanged.
 */
package unnamed

open class EmptyScreenBase : Screen()
