// Stand-in for the outside SDK's notification settings (minified name w9.k_2); no registry serves it.
// It keeps the small icon, large icon and colour ids and three flags as given.
package w9;

public class k_2 {
    public final int smallIcon;
    public final int largeIcon;
    public final int colour;
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;

    public k_2(int smallIcon, int largeIcon, int colour, boolean flag1, boolean flag2, boolean flag3) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.colour = colour;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }
}
