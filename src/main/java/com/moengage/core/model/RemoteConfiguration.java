/*
 * Holds settings delivered by a remote config response, each starting from a RemoteConfigDefault
 * value and overridden only by keys present in the payload. fromJson builds a fresh instance,
 * checks each short key with has(), converts the value (state strings through parseState, some
 * numbers multiplied by 1000) and passes it to the matching setter; any exception abandons the
 * whole parse and yields null. The allowed and whitelisted event sets start seeded with defaults,
 * and payload entries are added to them, while the blocked lists and source extras are replaced.
 * The remaining members are plain getters and setters, and equals compares most fields by value.
 */
package com.moengage.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.moengage.core.ApiResponseUtility;
import com.moengage.core.Logger;
import com.moengage.core.remoteconfig.RemoteConfigDefault;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfiguration {
    /**
     * Each primitive field starts from its RemoteConfigDefault constant, so a payload that omits a
     * key leaves that default in place.
     */
    private boolean logEnabled = RemoteConfigDefault.LOG_ENABLED;
    private long minSyncInterval = RemoteConfigDefault.MIN_SYNC_INTERVAL;
    private boolean attributeSyncEnabled = RemoteConfigDefault.ATTRIBUTE_SYNC_ENABLED;
    private boolean integrationSyncEnabled = RemoteConfigDefault.INTEGRATION_SYNC_ENABLED;
    private boolean geofenceSyncEnabled = RemoteConfigDefault.GEOFENCE_SYNC_ENABLED;
    private boolean inAppEnabled = RemoteConfigDefault.IN_APP_ENABLED;
    private boolean pushFeatureEnabled = RemoteConfigDefault.PUSH_FEATURE_ENABLED;
    private long pushFeatureTime = RemoteConfigDefault.PUSH_FEATURE_TIME;
    private boolean dataTrackingEnabled = RemoteConfigDefault.DATA_TRACKING_ENABLED;

    /**
     * Holds the default unless an le_tkn value replaces it; equals treats two null tokens as
     * equal.
     */
    @Nullable
    private String token = RemoteConfigDefault.TOKEN;
    /**
     * Stays null until fromJson sees b_e; the list from the payload replaces it rather than
     * merging.
     */
    @Nullable
    private List<String> blockedEvents;
    /**
     * Created empty here and filled with RemoteConfigDefault.ALLOWED_EVENTS by the constructor;
     * f_e entries are added on top, so the payload cannot remove a default entry.
     */
    @Nullable
    private Set<String> allowedEvents = new HashSet<>();
    /**
     * Like blockedEvents, this stays null until b_uid_r is parsed, and is then replaced wholesale.
     */
    @Nullable
    private List<String> blockedUsers;

    /**
     * Starts empty and is replaced only when the parsed src_ext set is non-null; equals does not
     * compare this field.
     */
    private Set<String> sourceExtras = new HashSet<>();

    /**
     * Taken from e_b_c as is, with no scaling or range check.
     */
    private int eventBatchCount = RemoteConfigDefault.EVENT_BATCH_COUNT;
    private long dataSyncRetryInterval = RemoteConfigDefault.DATA_SYNC_RETRY_INTERVAL;

    private long clientIdExpiry = RemoteConfigDefault.CLIENT_ID_EXPIRY;

    private long dataTrackingSyncTime = RemoteConfigDefault.DATA_TRACKING_SYNC_TIME;
    /**
     * Assigned in the constructor rather than here and seeded with
     * RemoteConfigDefault.WHITELISTED_EVENTS; d_t_w_e entries are added to it.
     */
    @Nullable
    private Set<String> whitelistedEvents;
    private long userActionCacheTime = RemoteConfigDefault.USER_ACTION_CACHE_TIME;

    private long sessionInactiveDuration = RemoteConfigDefault.SESSION_INACTIVE_DURATION;
    /**
     * miPushEnabled, miAppId and miAppKey are filled by fromJson but not compared by equals; the
     * two strings stay null unless the payload has them.
     */
    private boolean miPushEnabled;
    private String miAppId;
    private String miAppKey;

    /**
     * Field initializers run before this body, so allowedEvents already exists as an empty set
     * when the defaults are added to it.
     */
    public RemoteConfiguration() {
        this.allowedEvents.addAll(RemoteConfigDefault.ALLOWED_EVENTS);
        this.whitelistedEvents = new HashSet<>();
        this.whitelistedEvents.addAll(RemoteConfigDefault.WHITELISTED_EVENTS);
        this.miPushEnabled = RemoteConfigDefault.MI_PUSH_ENABLED;
    }

    /**
     * Each block is independent and guarded by has(), so key order in the payload doesn't matter
     * and missing keys keep their defaults. A present key with the wrong type, for example a
     * non-numeric m_s_t, makes getLong or getJSONArray throw. The catch below then returns null
     * for the entire configuration rather than skipping that key, and a null payload fails the
     * same way.
     */
    public static RemoteConfiguration fromJson(JSONObject payload) {
        try {
            RemoteConfiguration configuration = new RemoteConfiguration();

            if (payload.has("le_s"))
                configuration.setLogEnabled(parseState(payload, "le_s", RemoteConfigDefault.LOG_ENABLED));

            if (payload.has("le_tkn"))
                configuration.setToken(payload.getString("le_tkn"));

            // Only positive values are applied: an m_s_t of 30 becomes 30000, while 0 or a
            // negative number leaves the default interval.
            if (payload.has("m_s_t")) {
                long syncTime = payload.getLong("m_s_t");
                if (syncTime > 0) configuration.setMinSyncInterval(syncTime * 1000);
            }

            if (payload.has("b_e"))
                configuration.setBlockedEvents(ApiResponseUtility.jsonArrayToList(payload.getJSONArray("b_e")));

            if (payload.has("a_s"))
                configuration.setAttributeSyncEnabled(parseState(payload, "a_s", RemoteConfigDefault.ATTRIBUTE_SYNC_ENABLED));

            if (payload.has("i_s"))
                configuration.setIntegrationSyncEnabled(parseState(payload, "i_s", RemoteConfigDefault.INTEGRATION_SYNC_ENABLED));

            if (payload.has("g_s"))
                configuration.setGeofenceSyncEnabled(parseState(payload, "g_s", RemoteConfigDefault.GEOFENCE_SYNC_ENABLED));

            if (payload.has("in_s"))
                configuration.setInAppEnabled(parseState(payload, "in_s", RemoteConfigDefault.IN_APP_ENABLED));

            if (payload.has("e_b_c"))
                configuration.setEventBatchCount(payload.getInt("e_b_c"));

            // Unlike m_s_t, the keys multiplied by 1000 from here on have no positivity check, so
            // 0 or a negative number is stored after scaling; a d_s_r_i of 5 becomes 5000.
            if (payload.has("d_s_r_i"))
                configuration.setDataSyncRetryInterval(payload.getLong("d_s_r_i") * 1000);

            // Merged into the default allowed set through addAllowedEvents rather than replacing
            // it.
            if (payload.has("f_e"))
                configuration.addAllowedEvents(ApiResponseUtility.jsonArrayToSet(payload.getJSONArray("f_e")));

            if (payload.has("p_f_s"))
                configuration.setPushFeatureEnabled(parseState(payload, "p_f_s", RemoteConfigDefault.PUSH_FEATURE_ENABLED));

            // p_f_t and cid_ex are stored without being multiplied by 1000, unlike m_s_t, d_s_r_i,
            // dt_s_t, u_a_c_t and s_i_d.
            if (payload.has("p_f_t"))
                configuration.setPushFeatureTime(payload.getLong("p_f_t"));

            if (payload.has("cid_ex"))
                configuration.setClientIdExpiry(payload.getLong("cid_ex"));

            if (payload.has("d_t"))
                configuration.setDataTrackingEnabled(parseState(payload, "d_t", RemoteConfigDefault.DATA_TRACKING_ENABLED));

            if (payload.has("dt_s_t"))
                configuration.setDataTrackingSyncTime(payload.getLong("dt_s_t") * 1000);

            if (payload.has("d_t_w_e"))
                configuration.addWhitelistedEvents(ApiResponseUtility.jsonArrayToSet(payload.getJSONArray("d_t_w_e")));

            if (payload.has("u_a_c_t"))
                configuration.setUserActionCacheTime(payload.getLong("u_a_c_t") * 1000);

            if (payload.has("b_uid_r"))
                configuration.setBlockedUsers(ApiResponseUtility.jsonArrayToList(payload.getJSONArray("b_uid_r")));

            if (payload.has("s_i_d"))
                configuration.setSessionInactiveDuration(payload.getLong("s_i_d") * 1000);

            // The existing set is kept when the helper returns null; otherwise the parsed set
            // replaces it.
            if (payload.has("src_ext")) {
                Set<String> sources = ApiResponseUtility.jsonArrayToSet(payload.getJSONArray("src_ext"));
                if (sources != null) configuration.setSourceExtras(sources);
            }
            if (payload.has("mi_app_id")) {
                configuration.setMiAppId(payload.getString("mi_app_id"));
            }

            if (payload.has("mi_app_key")) {
                configuration.setMiAppKey(payload.getString("mi_app_key"));
            }

            if (payload.has("mi_p_s"))
                configuration.setMiPushEnabled(parseState(payload, "mi_p_s", RemoteConfigDefault.MI_PUSH_ENABLED));

            return configuration;
        } catch (Exception e) {
            Logger.e("RemoteConfiguration parseConfigApiResponse() : Exception ", e);


        }
        // Reached only when parsing threw, so callers must handle a null result.
        return null;
    }

    /**
     * Maps the string under key to a flag: "allowed" gives true, "blocked" gives false, and any
     * other value, including a different casing such as "Allowed", returns defaultState. Each call
     * site passes the same default that its field already holds, so an unrecognized state leaves
     * the setting unchanged.
     */
    private static boolean parseState(@NonNull JSONObject payload, @NonNull String key, boolean defaultState) {
        try {
            String status = payload.getString(key);
            switch (status) {
                case "allowed":
                    return true;
                case "blocked":
                    return false;
                default:
                    return defaultState;
            }
        } catch (JSONException exception) {
            Logger.e(" getStateFromResponse ", exception);
            return defaultState;
        }
    }

    @Nullable
    public List<String> getBlockedEvents() {
        return blockedEvents;
    }

    public void setEventBatchCount(int eventBatchCount) {
        this.eventBatchCount = eventBatchCount;
    }

    public void setDataSyncRetryInterval(long dataSyncRetryInterval) {
        this.dataSyncRetryInterval = dataSyncRetryInterval;
    }

    public void setToken(@Nullable String token) {
        this.token = token;
    }

    public void setBlockedEvents(@Nullable List<String> blockedEvents) {
        this.blockedEvents = blockedEvents;
    }

    public void addAllowedEvents(@Nullable Set<String> allowedEvents) {
        if (this.allowedEvents == null) allowedEvents = RemoteConfigDefault.ALLOWED_EVENTS;
        if (allowedEvents != null) this.allowedEvents.addAll(allowedEvents);
    }

    public void setAttributeSyncEnabled(boolean attributeSyncEnabled) {
        this.attributeSyncEnabled = attributeSyncEnabled;
    }

    @Nullable
    public List<String> getBlockedUsers() {
        return blockedUsers;
    }

    public void setPushFeatureTime(long pushFeatureTime) {
        this.pushFeatureTime = pushFeatureTime;
    }

    public void setMiAppId(String miAppId) {
        this.miAppId = miAppId;
    }

    public void setBlockedUsers(@Nullable List<String> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    /**
     * A null argument adds nothing; otherwise the entries are unioned with the existing set, and
     * duplicates collapse.
     */
    public void addWhitelistedEvents(@Nullable Set<String> whitelistedEvents) {
        if (whitelistedEvents != null) this.whitelistedEvents.addAll(whitelistedEvents);
    }

    public void setGeofenceSyncEnabled(boolean geofenceSyncEnabled) {
        this.geofenceSyncEnabled = geofenceSyncEnabled;
    }

    public long getDataSyncRetryInterval() {
        return dataSyncRetryInterval;
    }

    public void setClientIdExpiry(long clientIdExpiry) {
        this.clientIdExpiry = clientIdExpiry;
    }

    public void setMiAppKey(String miAppKey) {
        this.miAppKey = miAppKey;
    }

    /**
     * Stores the given set reference itself, so later changes made by the caller show through.
     */
    public void setSourceExtras(Set<String> sourceExtras) {
        this.sourceExtras = sourceExtras;
    }

    public void setIntegrationSyncEnabled(boolean integrationSyncEnabled) {
        this.integrationSyncEnabled = integrationSyncEnabled;
    }

    public int getEventBatchCount() {
        return eventBatchCount;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setMinSyncInterval(long minSyncInterval) {
        this.minSyncInterval = minSyncInterval;
    }

    /**
     * Returns the stored set itself, so changes made by a caller alter this configuration and the
     * result of equals.
     */
    @Nullable
    public Set<String> getAllowedEvents() {
        return allowedEvents;
    }

    public void setDataTrackingSyncTime(long dataTrackingSyncTime) {
        this.dataTrackingSyncTime = dataTrackingSyncTime;
    }

    public void setMiPushEnabled(boolean miPushEnabled) {
        this.miPushEnabled = miPushEnabled;
    }

    /**
     * Compares every primitive setting plus token, blockedEvents, allowedEvents, whitelistedEvents
     * and blockedUsers. sourceExtras and the three Mi fields are not compared, so configurations
     * that differ only there are equal. The exact class check means a subclass instance never
     * equals a RemoteConfiguration.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || RemoteConfiguration.class != obj.getClass()) {
            return false;
        }

        RemoteConfiguration remoteConfiguration = (RemoteConfiguration) obj;

        if (logEnabled != remoteConfiguration.logEnabled) {
            return false;
        }
        if (minSyncInterval != remoteConfiguration.minSyncInterval) {
            return false;
        }
        if (attributeSyncEnabled != remoteConfiguration.attributeSyncEnabled) {
            return false;
        }
        if (integrationSyncEnabled != remoteConfiguration.integrationSyncEnabled) {
            return false;
        }
        if (geofenceSyncEnabled != remoteConfiguration.geofenceSyncEnabled) {
            return false;
        }
        if (inAppEnabled != remoteConfiguration.inAppEnabled) {
            return false;
        }
        if (eventBatchCount != remoteConfiguration.eventBatchCount) {
            return false;
        }
        if (dataSyncRetryInterval != remoteConfiguration.dataSyncRetryInterval) {
            return false;
        }
        if (pushFeatureEnabled != remoteConfiguration.pushFeatureEnabled) {
            return false;
        }
        if (pushFeatureTime != remoteConfiguration.pushFeatureTime) {
            return false;
        }
        if (clientIdExpiry != remoteConfiguration.clientIdExpiry) {
            return false;
        }
        if (dataTrackingEnabled != remoteConfiguration.dataTrackingEnabled) {
            return false;
        }
        if (dataTrackingSyncTime != remoteConfiguration.dataTrackingSyncTime) {
            return false;
        }
        if (userActionCacheTime != remoteConfiguration.userActionCacheTime) {
            return false;
        }
        if (sessionInactiveDuration != remoteConfiguration.sessionInactiveDuration) {
            return false;
        }
        // These null-safe comparisons match two nulls but not a null against a value; the lists
        // compare element by element in order, and the sets ignore order.
        if (token != null ? !token.equals(remoteConfiguration.token) : remoteConfiguration.token != null) {
            return false;
        }
        if (blockedEvents != null ? !blockedEvents.equals(remoteConfiguration.blockedEvents) : remoteConfiguration.blockedEvents != null) {
            return false;
        }
        if (allowedEvents != null ? !allowedEvents.equals(remoteConfiguration.allowedEvents) : remoteConfiguration.allowedEvents != null) {
            return false;
        }
        if (whitelistedEvents != null ? !whitelistedEvents.equals(remoteConfiguration.whitelistedEvents) : remoteConfiguration.whitelistedEvents != null) {
            return false;
        }

        return blockedUsers != null ? blockedUsers.equals(remoteConfiguration.blockedUsers) : remoteConfiguration.blockedUsers == null;
    }

    @Nullable
    public Set<String> getWhitelistedEvents() {
        return whitelistedEvents;
    }

    public void setSessionInactiveDuration(long sessionInactiveDuration) {
        this.sessionInactiveDuration = sessionInactiveDuration;
    }

    public void setPushFeatureEnabled(boolean pushFeatureEnabled) {
        this.pushFeatureEnabled = pushFeatureEnabled;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public void setUserActionCacheTime(long userActionCacheTime) {
        this.userActionCacheTime = userActionCacheTime;
    }

    public void setInAppEnabled(boolean inAppEnabled) {
        this.inAppEnabled = inAppEnabled;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public void setDataTrackingEnabled(boolean dataTrackingEnabled) {
        this.dataTrackingEnabled = dataTrackingEnabled;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public long getPushFeatureTime() {
        return pushFeatureTime;
    }

    public long getClientIdExpiry() {
        return clientIdExpiry;
    }

    public long getMinSyncInterval() {
        return minSyncInterval;
    }

    public long getDataTrackingSyncTime() {
        return dataTrackingSyncTime;
    }

    public long getSessionInactiveDuration() {
        return sessionInactiveDuration;
    }

    public Set<String> getSourceExtras() {
        return sourceExtras;
    }

    public long getUserActionCacheTime() {
        return userActionCacheTime;
    }

    public boolean getAttributeSyncEnabled() {
        return attributeSyncEnabled;
    }

    public boolean getGeofenceSyncEnabled() {
        return geofenceSyncEnabled;
    }

    public boolean getIntegrationSyncEnabled() {
        return integrationSyncEnabled;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    public boolean getMiPushEnabled() {
        return miPushEnabled;
    }

    public boolean getPushFeatureEnabled() {
        return pushFeatureEnabled;
    }

    public boolean getInAppEnabled() {
        return inAppEnabled;
    }

    public boolean getDataTrackingEnabled() {
        return dataTrackingEnabled;
    }
}
