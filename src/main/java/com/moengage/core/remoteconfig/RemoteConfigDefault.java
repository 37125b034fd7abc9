/*
 * Holds the fallback value of each remote setting as a constant. Durations are seconds multiplied
 * into milliseconds, so 3600 * 1000L is one hour. The two event sets are wrapped as unmodifiable,
 * so adding to them throws UnsupportedOperationException.
 */
package com.moengage.core.remoteconfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings used until the remote config payload gives others. Times are in milliseconds.
 */
public class RemoteConfigDefault {
    public static final boolean LOG_ENABLED = false;
    public static final long MIN_SYNC_INTERVAL = 3600 * 1000L;
    public static final boolean ATTRIBUTE_SYNC_ENABLED = true;
    public static final boolean INTEGRATION_SYNC_ENABLED = true;
    public static final boolean GEOFENCE_SYNC_ENABLED = true;
    public static final boolean IN_APP_ENABLED = true;
    public static final boolean PUSH_FEATURE_ENABLED = true;
    public static final long PUSH_FEATURE_TIME = 0;
    public static final boolean DATA_TRACKING_ENABLED = true;
    public static final String TOKEN = null;
    public static final int EVENT_BATCH_COUNT = 30;
    public static final long DATA_SYNC_RETRY_INTERVAL = 60 * 1000L;
    /**
     * Java evaluates this left to right, so 30 * 24 * 3600 = 2,592,000 is computed as an int and
     * fits. Multiplying by 1000L then widens it to long, giving 2,592,000,000 ms, which is 30
     * days. That result is above Integer.MAX_VALUE, so it needs the long factor.
     */
    public static final long CLIENT_ID_EXPIRY = 30 * 24 * 3600 * 1000L;
    public static final long DATA_TRACKING_SYNC_TIME = 3600 * 1000L;
    public static final long USER_ACTION_CACHE_TIME = 300 * 1000L;
    public static final long SESSION_INACTIVE_DURATION = 1800 * 1000L;
    public static final boolean MI_PUSH_ENABLED = false;

    public static final Set<String> ALLOWED_EVENTS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("INSTALL", "UPDATE", "LOGOUT")));
    public static final Set<String> WHITELISTED_EVENTS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("INSTALL", "UPDATE")));
}
