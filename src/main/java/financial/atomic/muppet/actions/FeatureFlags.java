/*
 * Holds two private static boolean flags read through getters; with no initializer, both start
 * false.
 */
package financial.atomic.muppet.actions;

public abstract class FeatureFlags {
    private static boolean flagOne;
    private static boolean flagTwo;

    public static final boolean getFlagOne() {
        return flagOne;
    }

    public static final boolean getFlagTwo() {
        return flagTwo;
    }
}
