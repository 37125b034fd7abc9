// Stand-in for the outside engagement SDK's entry class and its settings builder (minified name
// MoEngage.a_2); no registry serves it. The builder only keeps what it is given.
package com.moengage.core;

import android.app.Application;

import w9.h_2;
import w9.k_2;

public class MoEngage {

    public static class a_2 {
        public final Application application;
        public final String appId;
        public k_2 notificationConfig;
        public h_2 logConfig;

        public a_2(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public a_2 c(k_2 notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        public a_2 b(h_2 logConfig) {
            this.logConfig = logConfig;
            return this;
        }
    }
}
