/*
 * WebView that turns the back and forward keys into history navigation when a page exists in that
 * direction, and otherwise leaves the key to default WebView handling.
 */
package financial.atomic.muppet.actions;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

public final class NavigableWebView extends WebView {
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // Returning true marks the key as consumed; on the first page canGoBack is false, so the
        // key falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
            this.goBack();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_FORWARD && this.canGoForward()) {
            this.goForward();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public NavigableWebView(@NotNull Context context) {
        super(context);
    }
}
