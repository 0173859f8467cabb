/*
 * Copies the four edges of a Rect into fixed fields, so that later changes to the Rect don't
 * affect it. Equality and hashing use those edges.
 */
package unnamed

import android.graphics.Rect

class Bounds(rect: Rect) {
    val left: Int = rect.left
    val top: Int = rect.top
    val right: Int = rect.right
    val bottom: Int = rect.bottom

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes means an instance of a subclass never equals a Bounds.
        if (javaClass != other?.javaClass) return false

        other as Bounds

        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        if (bottom != other.bottom) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: edges 1,2,3,4 give ((1*31+2)*31+3)*31+4 = 31810.
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }

    override fun toString(): String {
        return "${this.javaClass.simpleName} { [$left,$top,$right,$bottom] }"
    }
}
