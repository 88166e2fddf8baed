/*
 * Drives the clipboard translation service under Robolectric from start to end. Each test turns
 * the service on through the main activity's switch, a widget tap, a boot broadcast or an alarm,
 * then copies text to the clipboard. It then checks what the app shows: a dialog activity, a
 * notification or a toast, plus how many rows the history database holds. Robolectric only records
 * the service starts and stops that the app requests, so after each toggle the test calls
 * Host.runServices to carry them out. Results that arrive later are awaited with Host.idleUntil,
 * which idles the main looper repeatedly.
 */
package com.jalrefen.screentranslatorplus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jcmore2.freeview.FreeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppCase {
    ClipboardManager clipboard;
    NotificationManager notifications;

    @Before
    public void services() {
        // Fetched before every test because Robolectric gives each test a new application, so
        // managers from an earlier test would belong to a discarded one.
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void startService() throws Exception {
        // Checking the switch only makes the app request the start. Host.runServices then creates
        // the service and runs its start command.
        launch().switchStartStop.setChecked(true);
        Host.runServices();
    }

    private boolean running() {
        return Utils.isMyServiceRunning(app, ServiceTranslate.class);
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * The title must match exactly, but text is a regular expression matched against the whole
     * string. So "мир" matches only the text "мир", and a pattern starting with ".*" allows any
     * prefix. Returns the first posted match, or null.
     */
    private Notification notified(String title, String text) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (shadowOf(notification).getContentTitle().toString().equals(title)
                    && shadowOf(notification).getContentText().toString().matches(text)) return notification;
        }
        return null;
    }

    @Test
    public void copiedTextIsTranslatedAndShownAsSettingsSay() throws Exception {
        startService();
        copy("hello");
        // The dialog appears only after the translation comes back, so the looper is idled in a
        // loop for up to ten seconds instead of once.
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("привет", dialog.getStringExtra("text"));
        assertEquals("hello", dialog.getStringExtra("originaltext"));
        assertEquals(1, new HistoryDatabaseHandler(app).getItemsCount());

        // Mode "2" sends the result to a notification and mode "3" to a toast, as the next two
        // checks expect; the default mode used above starts the dialog.
        Utils.setSharedPreferences(app, "message_mode", "2");
        copy("world");
        assertTrue(Host.idleUntil(() -> notified(app.getString(R.string.translation), "мир") != null));

        Utils.setSharedPreferences(app, "message_mode", "3");
        copy("cat");
        assertTrue(Host.idleUntil(() -> "кот".equals(ShadowToast.getTextOfLatestToast())));
        // Three rows: every output mode still records its translation.
        assertEquals(3, new HistoryDatabaseHandler(app).getItemsCount());
    }

    @Test
    public void numbersRepeatsOwnCopiesAndUrlsAreNotTranslated() throws Exception {
        startService();
        // The four copies below are a phone number, a decimal number, text the app copies itself,
        // and a URL; none of them may reach translation or history.
        copy("+1 (555) 123-4567");
        copy("42.5");
        Utils.copyMessageToClipboard(app, "friend");
        copy("https://example.com/page");
        // A URL instead yields a notification whose text ends in a link carrying sl=en, tl=ru and
        // the percent-encoded address. It is asserted without waiting, so it is posted as soon as
        // the copy happens.
        assertNotNull(notified(app.getString(R.string.url_translated), ".*sl=en&tl=ru&u=https%3A%2F%2Fexample.com%2Fpage"));
        copy("good");
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        shadowOf(app).getNextStartedActivity();
        // Copying the same text a second time must start nothing. Because an absence can't be
        // polled for, the test waits a fixed 300 ms and idles once before checking.
        copy("good");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // One row, from the first "good", shows that the repeat and the four earlier copies were
        // all skipped.
        assertEquals(1, new HistoryDatabaseHandler(app).getItemsCount());
    }

    @Test
    public void messageDialogTogglesCopiesAndCloses() {
        // Style "1" is expected to draw the message in white.
        Utils.setSharedPreferences(app, "messagebox_style", "1");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("text", "привет мир").putExtra("originaltext", "hello world")).setup().get();
        TextView text = (TextView) message.findViewById(R.id.textViewMessage);
        assertEquals("привет мир", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Each tap switches between the translation and the original. The second tap restores the
        // translation, so the copy button below copies "привет мир".
        text.performClick();
        assertEquals("hello world", text.getText().toString());
        text.performClick();
        message.findViewById(R.id.buttonMessageCopy).performClick();
        assertEquals("привет мир", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        message.findViewById(R.id.buttonMessageClose).performClick();
        assertTrue(message.isFinishing());
    }

    @Test
    public void notificationCopyActionCopiesTranslation() throws Exception {
        Utils.setSharedPreferences(app, "message_mode", "2");
        startService();
        copy("hello");
        assertTrue(Host.idleUntil(() -> notified(app.getString(R.string.translation), "привет") != null));
        copy("world");
        assertTrue(Host.idleUntil(() -> notified(app.getString(R.string.translation), "мир") != null));
        // The older notification is still posted after the newer one. Its first action must copy
        // its own text, not the latest translation.
        Notification older = notified(app.getString(R.string.translation), "привет");
        older.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("привет", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ServiceTranslate.needCopy);
        // Tapping the notification body reopens the dialog with that notification's translation.
        older.contentIntent.send();
        assertEquals("привет", shadowOf(app).getNextStartedActivity().getStringExtra("text"));
        // Two rows: copying "привет" through the action did not trigger a third translation.
        assertEquals(2, new HistoryDatabaseHandler(app).getItemsCount());
    }

    @Test
    public void switchWidgetAndBootStartAndStopTheService() throws Exception {
        MainActivity activity = launch();
        activity.switchStartStop.setChecked(true);
        Host.runServices();
        assertTrue(running());
        assertEquals(app.getString(R.string.stop_service), activity.switchStartStop.getText().toString());
        TransitionDrawable background = (TransitionDrawable) activity.bgLayout.getBackground();
        // Layer 1 of the background transition holds the "running" color, which the switch is
        // expected to show.
        assertEquals(app.getColor(R.color.bgRunnedColor), ((ColorDrawable) background.getDrawable(1)).getColor());
        activity.switchStartStop.setChecked(false);
        Host.runServices();
        assertFalse(running());
        assertEquals(app.getString(R.string.start_service), activity.switchStartStop.getText().toString());

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.initialLayout = R.layout.widget_on_off;
        int widget = 7;
        // Registering info under id 7 lets the shadow keep the views the app pushes to that
        // widget, which getViewFor reads back below.
        shadowOf(widgets).putWidgetInfo(widget, info);
        // The same broadcast toggles the service: the first send starts it and the second stops
        // it.
        Intent tap = new Intent(app, WidgetOnOff.class).setAction("on_st_widget_on_off_update")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        app.sendBroadcast(tap);
        Host.runServices();
        assertTrue(running());
        assertEquals("ON", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.appwidget_text)).getText());
        app.sendBroadcast(tap);
        Host.runServices();
        assertFalse(running());
        assertEquals("OFF", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.appwidget_text)).getText());

        // A boot broadcast starts the service only when autorun is true.
        Utils.setSharedPreferences(app, "autorun", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.runServices();
        assertFalse(running());
        Utils.setSharedPreferences(app, "autorun", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.runServices();
        assertTrue(running());
    }

    @Test
    public void offTimerStopsTheServiceAndItsAlarmStartsItAgain() throws Exception {
        startService();
        // Notification 1 is the service's own notification, and tapping it must open the off-timer
        // dialog.
        shadowOf(notifications).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent offDialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityOffDialog.class.getName(), offDialog.getComponent().getClassName());

        ActivityOffDialog dialog = Robolectric.buildActivity(ActivityOffDialog.class, offDialog).setup().get();
        dialog.findViewById(R.id.radioButtonOff15min).performClick();
        Host.runServices();
        assertFalse(running());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 min is 900000 ms after now, with a 5000 ms tolerance for the time the test itself
        // takes.
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000, alarm.triggerAtTime, 5000);
        // Firing the alarm must start the service again and leave no alarm pending.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Host.runServices();
        assertTrue(running());
        assertNull(alarms.getNextScheduledAlarm());

        dialog = Robolectric.buildActivity(ActivityOffDialog.class, offDialog).setup().get();
        // "Always off" stops the service without scheduling any restart.
        dialog.findViewById(R.id.radioButtonOffAlways).performClick();
        Host.runServices();
        assertFalse(running());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void bubbleShowsLanguagesOutsideAndSwapsThemOnTap() throws Exception {
        startService();
        Utils.setSharedPreferences(app, "swapbutton", true);
        // Overlay permission is granted so that the bubble may be shown at all.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Ends paused, the state in which the bubble is expected to be on screen with the current
        // pair.
        main.pause().resume().pause();
        TextView bubble = (TextView) Utils.bubbleLayout;
        assertEquals("en-ru", bubble.getText().toString());
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("ru-en", bubble.getText().toString());
        // The swap is also saved, so the source language setting becomes "ru".
        assertEquals("ru", Utils.getSharedPreferences(app).getString("fromlang", ""));
        // Returning to the main activity must remove the bubble from its window and clear the
        // FreeView instance.
        main.resume();
        assertNull(FreeView.get());
        assertNull(bubble.getParent());

        // With the permission withdrawn, leaving the activity must open the overlay permission
        // settings and stop the service instead of showing the bubble.
        ShadowSettings.setCanDrawOverlays(false);
        main.pause();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        Host.runServices();
        assertFalse(running());
    }
}
