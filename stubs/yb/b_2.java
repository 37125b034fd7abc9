// Stand-in for the outside SDK's initialiser (minified name yb.b_2); no registry serves it.
// Initialising keeps the builder and state it was given as the initialised instance.
package yb;

import android.content.Context;

import com.moengage.core.MoEngage;

public class b_2 {
    public static b_2 instance;

    public final MoEngage.a_2 builder;
    public final rb.h_2 state;

    private b_2(MoEngage.a_2 builder, rb.h_2 state) {
        this.builder = builder;
        this.state = state;
    }

    public static class a_5 {
        public static void a(Context context, MoEngage.a_2 builder, rb.h_2 state) {
            instance = new b_2(builder, state);
        }
    }
}
