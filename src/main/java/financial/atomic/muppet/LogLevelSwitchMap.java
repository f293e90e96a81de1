/*
 * Builds a lookup table indexed by Log.Level ordinal, where ERROR, DEBUG and VERBOSE get case
 * numbers 1 to 3 and every other level stays 0.
 */
package financial.atomic.muppet;

/*
 * Maps Log.Level ordinals to switch case indices.
 */
public abstract class LogLevelSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Log.Level.values().length];
        // Each assignment has its own try, so a constant missing at runtime leaves only that slot
        // at 0.
        try {
            mapping[Log.Level.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Log.Level.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Log.Level.VERBOSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
