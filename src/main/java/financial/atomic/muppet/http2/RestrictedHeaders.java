/*
 * Fixed, read-only set of eighteen lowercase HTTP header names, exposed through a static getter.
 * Set lookup is case-sensitive, so a name such as "Host" must be lowercased before it will match.
 */
package financial.atomic.muppet.http2;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public abstract class RestrictedHeaders {
    @NotNull
    private static final Set<String> restrictedHeaders = SetsKt.setOf(new String[]{"age", "authorization", "content-length", "content-type", "etag", "expires", "from", "host", "if-modified-since", "if-unmodified-since", "last-modified", "location", "max-forwards", "proxy-authorization", "referer", "retry-after", "server", "user-agent"});

    public static final Set getRestrictedHeaders() {
        return restrictedHeaders;
    }
}
