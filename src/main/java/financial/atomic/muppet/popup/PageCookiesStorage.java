/*
 * Ktor cookie storage backed by a Page. Both addCookie and get use withContext to switch to the
 * main dispatcher, where they run a block that holds the page, the callback and the cookie or URL.
 * The caller suspends until that block finishes, and close has nothing to release.
 */
package financial.atomic.muppet.popup;

import financial.atomic.muppet.impl.Page;

import io.ktor.client.plugins.cookies.CookiesStorage;
import io.ktor.http.Cookie;
import io.ktor.http.Url;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PageCookiesStorage implements CookiesStorage {
    public final Page page;
    public final Function1 callback;

    @Nullable
    public Object addCookie(@NotNull Url url, @NotNull Cookie cookie, @NotNull Continuation continuation) {
        Object result = BuildersKt.withContext(
            Dispatchers.getMain(),
            new AddCookieBlock(this.page, this.callback, cookie, url),
            continuation
        );
        // The block's own result is dropped: addCookie yields Unit unless it suspended, in which
        // case the marker is passed up.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Nullable
    public Object get(@NotNull Url url, @NotNull Continuation continuation) {
        // Unlike addCookie, whatever the block produces is returned as is, serving as the cookie
        // list for url.
        return BuildersKt.withContext(Dispatchers.getMain(), new GetCookiesBlock(this.page, url, this.callback), continuation);
    }

    public void close() {
    }

    public PageCookiesStorage(@NotNull Page page, @NotNull Function1 callback) {
        this.page = page;
        this.callback = callback;
    }
}
