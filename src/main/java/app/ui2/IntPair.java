/*
 * A mutable pair of a child view id and a parent view id, compared and hashed by value so it can
 * serve as a map key.
 */
package app.ui2;

final class IntPair {

    public int childId;
    public int parentId;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || other.getClass() != IntPair.class)
            return false;

        IntPair o = (IntPair) other;
        if (this.childId != o.childId)
            return false;

        if (this.parentId != o.parentId)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, child 2 with parent 5 hashes to 2*31+5 = 67.
        return childId * 31 + parentId;
    }
}
