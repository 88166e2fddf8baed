// Stand-in for the StandOut library's window flags, those the app sets.
// Each is one bit of what StandOutWindow.getFlags(int) returns; this stand-in takes no behaviour from them.
package wei.mark.standout.constants;

public class StandOutFlags {
    public static final int FLAG_DECORATION_SYSTEM = 1;
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 5;
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 8;
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 9;
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 11;
}
