/*
 * A value that reports whether it is enabled and describes itself as text.
 */
package unnamed;

public interface ValueDescriptor {
    boolean isEnabled();
    String describe();
}
