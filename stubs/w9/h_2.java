// Stand-in for the outside SDK's log settings (minified name w9.h_2); no registry serves it.
package w9;

public class h_2 {
    public final int level;
    public final boolean flag;

    public h_2(int level, boolean flag) {
        this.level = level;
        this.flag = flag;
    }
}
