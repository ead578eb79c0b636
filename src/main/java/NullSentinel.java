/**
 * An object whose equals returns true for null and for itself, and whose toString returns "null".
 */
final class NullSentinel {

    NullSentinel() {
    }

    // Bằng null hoặc chính đối tượng này
    public final boolean equals(Object obj) {
        if (obj == null || obj == this) {
            return true;
        }
        return false;
    }

    public final String toString() {
        return "null";
    }
}
