package unnamed

import kotlin.reflect.KDeclarationContainer

/**
 * Gives the Java class behind this declaration container.
 */
interface ClassProvider : KDeclarationContainer {
  /**
   * Returns the Java [Class] of this provider.
   */
  fun getType(): Class<*>
}
