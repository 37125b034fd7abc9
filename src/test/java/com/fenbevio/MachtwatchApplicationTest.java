/*
 * Checks under Robolectric that starting the application ran the SDK initialiser. Robolectric
 * creates the application class named in the manifest. The test then reads what the initialiser
 * stored in b_2.instance: the state, the application, the app id, the notification icons and the
 * log settings.
 */
package com.fenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.moengage.core.MoEngage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yb.b_2;

@RunWith(RobolectricTestRunner.class)
public class MachtwatchApplicationTest {

    @Test
    public void startInitialisesSdkEnabled() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MachtwatchApplication);

        // b_2.instance is a static field that is set only when initialisation runs. If the
        // application start never initialised it, the field is null and this line throws
        // NullPointerException.
        assertSame(rb.h_2.ENABLED, b_2.instance.state);
        MoEngage.a_2 builder = b_2.instance.builder;
        assertSame(RuntimeEnvironment.getApplication(), builder.application);
        assertEquals("YOUR_MOENGAGE_APP_ID", builder.appId);
        assertEquals(R.drawable.ic_notification, builder.notificationConfig.smallIcon);
        assertEquals(R.mipmap.launcher_icon, builder.notificationConfig.largeIcon);
        assertEquals(5, builder.logConfig.level);
        assertFalse(builder.logConfig.flag);
    }
}
