// Stand-in for the StandOut library's window flags, under the one-letter names the app calls.
// Each is one bit of what StandOutWindow.a(int) returns; this stand-in takes no behaviour from them.
package wei.mark.standout.a;

public class a {
    public static final int a = 1;
    public static final int f = 1 << 5;
    public static final int i = 1 << 8;
    public static final int j = 1 << 9;
    public static final int l = 1 << 11;
}
