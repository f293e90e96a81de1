package financial.atomic.muppet.actions;

public final class ConstructorMarker {
    // Overload that only forwards to the private constructor.
    public ConstructorMarker(int marker) {
        this();
    }

    private ConstructorMarker() {
    }
}
