/*
 * Value object carrying a single close-behavior flag, hideOnClose. The constructor sets it to true
 * and no shown member changes it, and equality, hashing and the string form all derive from that
 * flag alone.
 */
package financial.atomic.muppet.popup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloseOptions {
    private boolean hideOnClose;

    @NotNull
    public String toString() {
        // Prints as "Options(hideOnClose=true)", using the name Options rather than the class
        // name.
        return "Options(hideOnClose=" + this.hideOnClose + ')';
    }

    public int hashCode() {
        return Boolean.hashCode(this.hideOnClose);
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CloseOptions)) {
            return false;
        } else if (this.hideOnClose != ((CloseOptions)other).hideOnClose) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean getHideOnClose() {
        return this.hideOnClose;
    }

    public CloseOptions() {
        // Because every instance starts true, any two instances built here compare equal.
        this.hideOnClose = true;
    }
}
