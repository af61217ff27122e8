/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAt;
    private final long dataAccessExpiresAt;
    private final long lifetimeMillis;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /** Times are epoch milliseconds. */
    public AccessToken(String token, String userId, Collection<String> permissions, long expiresAtMillis, long dataAccessExpiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expiresAt = expiresAtMillis;
        this.dataAccessExpiresAt = dataAccessExpiresAtMillis;
        long lifetime = expiresAtMillis - System.currentTimeMillis();
        this.lifetimeMillis = lifetime > 0 ? lifetime : 3600_000L;
    }

    public static synchronized AccessToken getCurrentAccessToken() { return current; }

    /**
     * Only holds the token in a static field for this process, unlike the Facebook SDK, which also
     * caches it on disk and notifies token trackers.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public boolean isExpired() { return System.currentTimeMillis() >= expiresAt; }

    /**
     * Posted: gives the current token a new token string and a new expiry (same lifetime) while its
     * data access has not expired; fails when it has, or when there is no current token.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken old = getCurrentAccessToken();
            long now = System.currentTimeMillis();
            String failure = old == null ? "No current access token"
                    : now >= old.dataAccessExpiresAt ? "Data access expired: log in again" : null;
            if (failure != null) {
                if (callback != null) callback.OnTokenRefreshFailed(new FacebookException(failure));
                return;
            }
            // The new token is a random local string with no server call, unlike the Facebook SDK,
            // which refreshes the token over the network.
            AccessToken fresh = new AccessToken(UUID.randomUUID().toString().replace("-", ""), old.userId,
                    old.permissions, now + old.lifetimeMillis, old.dataAccessExpiresAt);
            setCurrentAccessToken(fresh);
            if (callback != null) callback.OnTokenRefreshed(fresh);
        });
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + userId + ", permissions=" + permissions + ", expired=" + isExpired() + "}";
    }
}
