/*
 * Runs as a foreground service that watches the system clipboard and translates each newly copied
 * text. The clipboard listener drops self-copies, repeats, numbers and empty or non-text clips.
 * For a URL it offers a web-page translation link, and for other text it starts a TranslateTask
 * whose result Utils.showMessage shows in the stored "message_mode". The static flags are public
 * so other code can set them; clearing needCopy makes the next clip change be skipped once. A
 * broadcast receiver lets the notification's Copy action put a text back on the clipboard.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

// Translates what is copied anywhere while it runs
public class ServiceTranslate extends Service {
    /**
     * Id under which startForeground posts the ongoing notification.
     */
    private static final int NOTIFICATION_ID = 1;

    // False while the app copies itself, so that its own copy is not translated
    public static boolean needCopy = true;
    /**
     * Last text acted on; a clip change with the same text again is ignored, so copying one text
     * twice translates it once.
     */
    public static String previousCopiedText = "";
    /**
     * When true, every clip change is ignored; the needCopy check above it still runs first, so a
     * skipped self-copy still resets that flag.
     */
    public static boolean pauseCopy = false;

    ClipboardManager clipboard;

    ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // The flag is consumed and the change skipped: resetting it here means only the one
            // change that follows a self-copy is ignored.
            if (!needCopy) {
                needCopy = true;
                return;
            }
            ClipData clip = clipboard.getPrimaryClip();
            // A clip with no items, or whose first item has no text (getText null), is ignored.
            if (pauseCopy || clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return;
            final String text = clip.getItemAt(0).getText().toString();
            // previousCopiedText is set only after these checks, so a numeric copy or one made
            // while paused does not block the same text later.
            if (text.equals(previousCopiedText) || Utils.isNumeric(text)) return;
            previousCopiedText = text;
            Utils.Log("Copied text = " + text);

            if (Utils.isURL(text)) {
                Utils.showNotificationUrl(webPageTranslatorUrl(text), ServiceTranslate.this);
                return;
            }
            // Read once per copy, so a change in settings applies from the next copy on; the mode
            // is stored as a string, default "1", and parsed here.
            final int howToShow = Integer.parseInt(Utils.getSharedPreferences(ServiceTranslate.this).getString("message_mode", "1"));
            // A null TextView with saveToHistory true means the task itself only saves to history
            // and this override does the display; a fresh random id keys the history entry.
            new TranslateTask(ServiceTranslate.this, (TextView) null, UUID.randomUUID().toString(), true) {
                @Override
                protected void onPostExecute(String translatedText) {
                    super.onPostExecute(translatedText);
                    if (!translatedText.isEmpty()) {
                        Utils.showMessage(translatedText, text, ServiceTranslate.this, howToShow);
                    }
                }
            }.execute(text);
        }
    };

    // The notification's Copy action
    BroadcastReceiver copyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text to copy arrives as the "text" extra of the broadcast.
            Utils.copyMessageToClipboard(context, intent.getStringExtra("text"));
        }
    };

    private String webPageTranslatorUrl(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://translate.google.com/translate?sl=" + Utils.getSharedPreferences(this).getString("fromlang", "auto")
                + "&tl=" + Utils.getSharedPreferences(this).getString("tolang", Locale.getDefault().getLanguage()) + "&u=" + url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.timerOffCancel(this);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipChangedListener);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(copyReceiver, new IntentFilter(getString(R.string.screenTranslatorCopyBroadcast)));

        // Tapping the notification sends a broadcast to ReceiverOffTimerClick rather than opening
        // a screen.
        PendingIntent offTimerIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ReceiverOffTimerClick.class), 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(offTimerIntent)
                .setOngoing(true)
                .build();
        // Running in the foreground keeps the service alive while the app is in the background, so
        // clipboard changes keep arriving.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's setup, so no copies are translated once the service stops.
        clipboard.removePrimaryClipChangedListener(clipChangedListener);
        unregisterReceiver(copyReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it offers no binder.
        return null;
    }
}
