/*
 * Tests RemoteConfiguration.fromJson. The tests check that keys in the payload replace defaults
 * and that time values in seconds become milliseconds. They also check that a mistyped value makes
 * the whole result null and which fields equals compares. The payloads use single quotes, which
 * org.json's parser accepts.
 */
package com.moengage.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.moengage.core.remoteconfig.RemoteConfigDefault;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {

    private static RemoteConfiguration parse(String payload) throws Exception {
        return RemoteConfiguration.fromJson(new JSONObject(payload));
    }

    @Test
    public void payloadOverridesDefaultsAndScalesSeconds() throws Exception {
        // The status keys hold strings, with 'allowed' read as true and 'blocked' read as false.
        // i_s is given as 'ALLOWED', but it is only checked against a default that is already
        // true, so the test does not show whether case matters.
        RemoteConfiguration config = parse("{'le_s':'allowed','a_s':'blocked','i_s':'ALLOWED','le_tkn':'t1',"
                + "'m_s_t':7200,'d_s_r_i':-5,'p_f_t':90,'dt_s_t':2,'u_a_c_t':3,'s_i_d':1800,'e_b_c':7,"
                + "'b_e':['A','B'],'f_e':['PURCHASE'],'d_t_w_e':['VIEW'],'src_ext':['s']}");

        assertTrue(config.getLogEnabled());
        assertFalse(config.getAttributeSyncEnabled());
        assertEquals(RemoteConfigDefault.INTEGRATION_SYNC_ENABLED, config.getIntegrationSyncEnabled());
        assertEquals("t1", config.getToken());
        // m_s_t is 7200 seconds, and 7200 × 1000 gives 7,200,000 ms.
        assertEquals(7_200_000L, config.getMinSyncInterval());
        // A negative retry interval is scaled like any other value, so -5 becomes -5,000 ms and is
        // not replaced by the default.
        assertEquals(-5_000L, config.getDataSyncRetryInterval());
        // p_f_t is the one time key here that is not scaled: 90 stays 90.
        assertEquals(90L, config.getPushFeatureTime());
        assertEquals(2_000L, config.getDataTrackingSyncTime());
        assertEquals(3_000L, config.getUserActionCacheTime());
        // s_i_d is 1800 s, which gives 1,800,000 ms. That equals the default, so this check alone
        // does not prove the key was read.
        assertEquals(1_800_000L, config.getSessionInactiveDuration());
        assertEquals(7, config.getEventBatchCount());
        // Blocked events come back as a list in the array's order.
        assertEquals(Arrays.asList("A", "B"), config.getBlockedEvents());
        // Allowed and whitelisted events from the payload are added to the default sets instead of
        // replacing them.
        assertTrue(config.getAllowedEvents().contains("PURCHASE"));
        assertTrue(config.getAllowedEvents().containsAll(RemoteConfigDefault.ALLOWED_EVENTS));
        assertTrue(config.getWhitelistedEvents().contains("VIEW"));
        assertTrue(config.getWhitelistedEvents().containsAll(RemoteConfigDefault.WHITELISTED_EVENTS));
        assertEquals(Collections.singleton("s"), config.getSourceExtras());
        // absent keys keep their defaults
        assertEquals(RemoteConfigDefault.CLIENT_ID_EXPIRY, config.getClientIdExpiry());
        assertEquals(RemoteConfigDefault.IN_APP_ENABLED, config.getInAppEnabled());
        // With no b_uid_r key, blocked users stay null, not an empty collection.
        assertNull(config.getBlockedUsers());

        // A zero minimum sync interval is not used; the one-hour default takes its place.
        assertEquals(RemoteConfigDefault.MIN_SYNC_INTERVAL, parse("{'m_s_t':0}").getMinSyncInterval());
        // With no f_e key, the allowed events are exactly the default set.
        assertEquals(new HashSet<>(RemoteConfigDefault.ALLOWED_EVENTS), parse("{}").getAllowedEvents());
    }

    @Test
    public void mistypedValueGivesNull() throws Exception {
        // A value of the wrong type makes fromJson give null for the whole configuration, instead
        // of throwing or falling back to a default. Here that is a string where a number is
        // expected, or a string where an array is expected.
        assertNull(parse("{'m_s_t':'soon'}"));
        assertNull(parse("{'b_e':'A'}"));
    }

    @Test
    public void equalsIgnoresOnlyMiSettingsAndSourceExtras() throws Exception {
        // Payloads that differ only in the mi_ keys and src_ext compare equal. Any other
        // difference, such as e_b_c or b_uid_r, makes them unequal.
        assertEquals(parse("{'e_b_c':5}"),
                parse("{'e_b_c':5,'mi_app_id':'id','mi_app_key':'key','mi_p_s':'allowed','src_ext':['s']}"));
        assertNotEquals(parse("{'e_b_c':5}"), parse("{'e_b_c':6}"));
        assertNotEquals(parse("{}"), parse("{'b_uid_r':['u1']}"));
    }
}
