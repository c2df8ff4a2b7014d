package runtime;

/**
 * Parameter type that only tells constructors apart; callers pass null.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
