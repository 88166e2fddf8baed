// Stand-in for the StandOut library, which no registry here serves: a Service that shows floating
// windows over other apps, hands them data, keeps a persistent notification while a window shows
// and closes them on request.
package wei.mark.standout;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
    static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";

    private final SparseArray<Window> windows = new SparseArray<>();

    // A window's size and place; a place off the screen is moved to the nearest edge
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public static final int BOTTOM = Integer.MAX_VALUE;
        public static final int AUTO_POSITION = Integer.MIN_VALUE + 1;

        public final int minWidth;
        public final int minHeight;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }

    // An item of a window's drop-down menu
    public static class DropDownListItem {
        public final int icon;
        public final String description;
        public final Runnable action;

        public DropDownListItem(int icon, String description, Runnable action) {
            this.icon = icon;
            this.description = description;
            this.action = action;
        }
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public boolean onShow(int id, Window window) {
        return false;
    }

    public List<DropDownListItem> getDropDownItems(int id) {
        return null;
    }

    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    // Sets the icon of a shown window
    public final void setIcon(int id, int icon) {
        Window window = windows.get(id);
        if (window != null) window.icon.setImageResource(icon);
    }

    // Shows window id of cls
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
    }

    // The intent that closes window id of cls
    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra("id", id);
    }

    // Sends data to window toId of toCls
    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
                         Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
                .putExtra("requestCode", requestCode).putExtra("data", data)
                .putExtra("fromCls", fromCls).putExtra("fromId", fromId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        int id = intent.getIntExtra("id", 0);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Window window = windows.get(id);
        if (ACTION_SHOW.equals(intent.getAction()) && window == null) {
            window = new Window(this, id);
            StandOutLayoutParams params = getParams(id, window);
            DisplayMetrics screen = getResources().getDisplayMetrics();
            // Only clamping happens here: AUTO_POSITION, being near Integer.MIN_VALUE, ends up at
            // 0, and BOTTOM, being Integer.MAX_VALUE, ends up at the lower edge, unlike StandOut,
            // which gives both constants their own placement.
            params.x = Math.max(0, Math.min(params.x, screen.widthPixels - params.width));
            params.y = Math.max(0, Math.min(params.y, screen.heightPixels - params.height));
            windows.put(id, window);
            windowManager.addView(window, params);
            Notification notification = new NotificationCompat.Builder(this).setSmallIcon(getAppIcon())
                    .setContentTitle(getAppName()).setContentText(getPersistentNotificationMessage(id)).setOngoing(true)
                    .setContentIntent(PendingIntent.getService(this, id, getPersistentNotificationIntent(id),
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            startForeground(getClass().hashCode(), notification);
            // The result of onShow is ignored, so the window stays shown even when onShow returns
            // true, unlike StandOut, where true cancels the show.
            onShow(id, window);
        } else if (ACTION_CLOSE.equals(intent.getAction()) && window != null) {
            windowManager.removeView(window);
            windows.remove(id);
            if (windows.size() == 0) {
                stopForeground(true);
                stopSelf();
            }
        } else if (ACTION_SEND_DATA.equals(intent.getAction()) && window != null) {
            onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
                    (Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"), intent.getIntExtra("fromId", 0));
        }
        return START_NOT_STICKY;
    }
}
