/*
 * A WebView that sends back-key presses to the AtomicWebViewLayout that owns it, and paints its
 * background transparent so the layout behind shows through.
 */
package financial.atomic.muppet.actions;

import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.webkit.WebView;

import financial.atomic.muppet.AtomicWebViewLayout;

import org.jetbrains.annotations.NotNull;

public final class BackHandlingWebView extends WebView {
    public final AtomicWebViewLayout layout;

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // The layout's answer is returned as is, so a false answer reports the back press as
        // unhandled and lets it go on past this view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return this.layout.handleBackKey();
        }

        return super.onKeyDown(keyCode, event);
    }

    public BackHandlingWebView(@NotNull ContextThemeWrapper context, @NotNull AtomicWebViewLayout layout) {
        super(context);

        this.layout = layout;
        this.setBackgroundColor(Color.TRANSPARENT);
    }
}
