// Stand-in for the outside SDK's base Application class (minified name ae.a_2); no registry serves it.
package ae;

import android.app.Application;

public class a_2 extends Application {
}
