package unnamed

/**
 * Gives the Java class behind this declaration container.
 */
interface ClassProvider : DeclarationContainer {
  /**
   * Returns the Java [Class] of this provider.
   */
  fun getType(): Class<*>
}
