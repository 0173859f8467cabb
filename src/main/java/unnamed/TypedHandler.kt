/*
 * Generic subtype of HandlerBase that adds no members.
 */
package unnamed

interface TypedHandler<T> : HandlerBase
