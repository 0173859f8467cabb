/*
 * Named marker object whose text form wraps the name in angle brackets, so a name of DONE prints
 * as <DONE>.
 */
package unnamed

class Symbol (val name : String) {
  
  override fun toString () = "<$name>"
}
