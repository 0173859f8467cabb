/*
 * Abstract property reference bound to a receiver, which is handed straight to PropertyReference0.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference0

public abstract class BoundPropertyReference constructor(
    receiver: Any?
) : PropertyReference0(receiver)
