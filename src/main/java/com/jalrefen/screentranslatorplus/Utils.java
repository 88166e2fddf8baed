/*
 * Static helpers shared across the app: preferences, logging, showing translation results as a
 * dialog, notification or toast, plain and HTTPS downloads with timeouts, a retrying translation
 * fetch, clipboard, bubble and floating window control, and service and package checks. The static
 * inflater and bubbleLayout are set by showBubble and read later by its listener callbacks. Static
 * fields of ServiceTranslate are written here: downloadTranslation replaces previousCopiedText
 * after a final failure, and copyMessageToClipboard clears needCopy before copying.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcmore2.freeview.FreeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import wei.mark.standout.StandOutWindow;

import javax.net.ssl.HttpsURLConnection;

public class Utils {

  /**
   * Modes taken by showMessage; any other value shows nothing.
   */
  public static final int FLAG_MESSAGE_DIALOG = 1;
  public static final int FLAG_MESSAGE_NOTIFICATION = 2;
  public static final int FLAG_MESSAGE_TOAST = 3;
  /**
   * Replaced on every showBubble call; the bubble callbacks look up the label in whatever
   * bubbleLayout holds when they run.
   */
  static LayoutInflater inflater;
  static View bubbleLayout;

  public static SharedPreferences getSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Maps the "translator" preference to a number, defaulting to "yandexapi" (3); an unrecognised
   * value returns -1.
   */
  public static int getCurrentTranslatorNumber(Context context) {
    int translator_n = -1;

    switch (Utils.getSharedPreferences(context).getString("translator", "yandexapi")) {
      case "yandexapi":
        translator_n = 3;
        break;
      case "microsoftapi":
        translator_n = 4;
        break;
      case "googleweb":
        translator_n = 5;
        break;
    }
    return translator_n;
  }

  /**
   * Only String, Integer and Boolean values are written; any other type, or null, commits an
   * unchanged editor. commit is synchronous, so callers such as swapLanguages can read the new
   * values immediately.
   */
  public static void setSharedPreferences(Context context, String key, Object value) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();

    if (value instanceof String) {
      editor.putString(key, (String) value);
    }
    if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    }
    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    }
    editor.commit();
  }

  // Output to logcat
  public static void Log(String text) {
    Log.d("SCR_TRN", text);
  }

  // Notification with URL to open
  public static void showNotificationUrl(String URL, Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(URL));

    PendingIntent urlOpenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    Notification notification = new NotificationCompat.Builder(context)
        .setContentTitle(context.getString(R.string.url_translated))
        .setContentText(URL)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(urlOpenPendingIntent)
        .setDefaults(Utils.getSharedPreferences(context).getBoolean("vibration_switch", false) ? Notification.DEFAULT_VIBRATE : 0)
        .setTicker(context.getString(R.string.url_translated))
        .build();

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Hide the notification after its selected
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // With the default id 0, each URL notification replaces the previous one; with
    // "multiple_notifications" set (default false here), nextInt(8999)+1000 gives an id from 1000
    // to 9998.
    int n = 0;
    if (getSharedPreferences(context).getBoolean("multiple_notifications", false)) {
      n = new Random().nextInt(8999) + 1000;
    }
    Utils.Log("Notification n = " + String.valueOf(n));
    notificationManager.notify(n, notification);
  }

  public static void showMessageNotification(String title, String translatedText, String originalText, Context context) {

    IntentFilter invokeFilter = new IntentFilter();
    context.registerReceiver(null, invokeFilter);

    Intent messageIntent = new Intent(context, MessageActivity.class);
    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    messageIntent.putExtra("text", translatedText);
    messageIntent.putExtra("originaltext", originalText);

    // n serves both as the notification id and as the request code of both PendingIntents; here
    // "multiple_notifications" defaults to true, unlike in showNotificationUrl.
    int n = 0;

    if (getSharedPreferences(context).getBoolean("multiple_notifications", true)) {
      // Random n number for notification, also its intents' request code, so older ones keep theirs
      n = new Random().nextInt(8999) + 1000;
    }

    PendingIntent contentIntent = PendingIntent.getActivity(context, n, messageIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);

    // The broadcast action comes from a string resource, and the intent carries only the
    // translated text to copy.
    Intent copyAction = new Intent(context.getString(R.string.screenTranslatorCopyBroadcast));
    copyAction.putExtra("text", translatedText);

    PendingIntent copyPendingIntent = PendingIntent.getBroadcast(context, n, copyAction,
        PendingIntent.FLAG_CANCEL_CURRENT);

    // Html.fromHtml(...).toString() turns any markup into plain text for the title, body and
    // ticker.
    Notification notification = new NotificationCompat.Builder(context)
        .setContentTitle(Html.fromHtml(title).toString())
        .setContentText(Html.fromHtml(translatedText).toString())
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(contentIntent)
        .setDefaults(Utils.getSharedPreferences(context).getBoolean("vibration_switch", false) ? Notification.DEFAULT_VIBRATE : 0)
        .setTicker(Html.fromHtml(translatedText).toString())
        .addAction(R.drawable.ic_copy, context.getString(R.string.copy), copyPendingIntent)
        .build();

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    notificationManager.notify(n, notification);
  }

  /**
   * Returns true only when an active network exists and is in state CONNECTED; a null manager or
   * no active network gives false.
   */
  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      if (activeNetwork != null) {
        return activeNetwork.getState().equals(NetworkInfo.State.CONNECTED);
      }
    }
    return false;
  }

  /**
   * Joins five random ints with '-', e.g. "12-345-6-7-8", producing a value unlikely to match real
   * copied text.
   */
  public static String randomString() {
    return String.valueOf(new Random().nextInt()) + '-' +
        String.valueOf(new Random().nextInt()) + '-' +
        String.valueOf(new Random().nextInt()) + '-' +
        String.valueOf(new Random().nextInt()) + '-' +
        String.valueOf(new Random().nextInt());
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets this start MessageActivity from a non-Activity context such as a
   * service.
   */
  public static void showDialog(String translatedText, String originalText, Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setClass(context, MessageActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("text", translatedText);
    intent.putExtra("originaltext", originalText);
    context.startActivity(intent);
  }

  public static void showMessage(String translatedText, String originalText, Context context, int howToShow) {
    switch (howToShow) {
      case FLAG_MESSAGE_DIALOG:
        showDialog(translatedText, originalText, context);
        break;
      case FLAG_MESSAGE_NOTIFICATION:
        showMessageNotification(context.getString(R.string.translation), translatedText, originalText, context);
        break;
      case FLAG_MESSAGE_TOAST:
        // A toast_duration of "1" (the default) gives a short toast; any other value gives a long
        // one.
        Toast toast = Toast.makeText(context, translatedText, "1".equals(Utils.getSharedPreferences(context).getString("toast_duration", "1")) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
        break;
    }
  }

  /**
   * The default target is the device locale language; no swap happens if either side is "auto",
   * because "auto" cannot become a target language.
   */
  public static void swapLanguages(Context context) {
    String toLang = getSharedPreferences(context).getString("tolang", Locale.getDefault().getLanguage());
    String fromLang = getSharedPreferences(context).getString("fromlang", "auto");
    if (fromLang.equals("auto") || toLang.equals("auto")) {
      Toast.makeText(context, R.string.cant_swap_auto_lang, Toast.LENGTH_LONG).show();
    } else {
      setSharedPreferences(context, "tolang", fromLang);
      setSharedPreferences(context, "fromlang", toLang);
    }
  }

  /**
   * Sets a browser-like User-Agent and applies each timeout only when it is above 0, otherwise
   * keeping the connection defaults. The body is read line by line with "\n" appended after each
   * line. It returns "" on IOException or null content, and the text read so far (empty) on
   * MalformedURLException.
   */
  public static String downloadHTTPS(String url, final int connectTimeout, final int readTimeout) {
    InputStreamReader in = null;
    BufferedReader buff;
    String line = null;
    StringBuffer text = new StringBuffer();
    HttpsURLConnection conn = null;

    try {
      URL page = new URL(url);
      conn = (HttpsURLConnection) page.openConnection();

      conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");

      if (connectTimeout > 0)
        conn.setConnectTimeout(connectTimeout);
      if (readTimeout > 0)
        conn.setReadTimeout(readTimeout);

      Utils.Log("currect Connect Timeout = " + String.valueOf(connectTimeout));
      Utils.Log("currect read Timeout = " + String.valueOf(readTimeout));

      conn.connect();

      InputStream response = (InputStream) conn.getContent();
      if (response != null)
        in = new InputStreamReader(response);

      if (in == null)
        return "";

      buff = new BufferedReader(in);
      do {
        line = buff.readLine();
        if (line != null)
          text.append(line + "\n");
      } while (line != null);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } finally {
      // Runs on every path, including the early returns of "".
      if (conn != null)
        conn.disconnect();
    }
    return text.toString();
  }

  /**
   * Works the same way as downloadHTTPS, but sends no User-Agent and does not check the content
   * stream for null.
   */
  public static String downloadHTTP(String url, final int connectTimeout, final int readTimeout) {
    InputStreamReader in;
    BufferedReader buff;
    String line = null;
    StringBuffer text = new StringBuffer();
    HttpURLConnection conn = null;

    try {
      URL page = new URL(url);
      conn = (HttpURLConnection) page.openConnection();

      if (connectTimeout > 0)
        conn.setConnectTimeout(connectTimeout);
      if (readTimeout > 0)
        conn.setReadTimeout(readTimeout);

      conn.connect();

      InputStream response = (InputStream) conn.getContent();
      in = new InputStreamReader(response);

      buff = new BufferedReader(in);
      do {
        line = buff.readLine();
        if (line != null)
          text.append(line + "\n");
      } while (line != null);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    } finally {
      if (conn != null)
        conn.disconnect();
    }
    return text.toString();
  }

  // Downloads a translation, trying again; after the last failure notifies and returns ""
  public static String downloadTranslation(Context context, String translatedURL, String text) {
    String response = "";
    int max_attempts = 5;

    // The "readTimeout" preference is a string in milliseconds (default "1000"), and the same
    // value is also used as the connect timeout.
    int readTimeout = Integer.parseInt(Utils.getSharedPreferences(context).getString("readTimeout", "1000"));
    int connectTimeout = readTimeout;

    // Up to five attempts with no delay between them; e.g. if attempts 1 to 4 return "" and
    // attempt 5 returns text, that text is returned. If all five are empty, the failure
    // notification is shown and "" is returned.
    for (int i = 1; i <= max_attempts; i++) {
      Utils.Log("Download attempt #" + String.valueOf(i));

      response = Utils.downloadHTTP(translatedURL, connectTimeout, readTimeout);

      if (response.length() > 0) {
        break;
      } else {
        if (i == max_attempts) {

          // The source text is used both as the notification title and as the original text passed
          // to MessageActivity.
          Utils.showMessageNotification(text,
              context.getString(R.string.fail_translate),
              text,
              context);

          // Reset the remembered clipboard text
          ServiceTranslate.previousCopiedText = Utils.randomString();
          return "";
        }
      }
    }
    return response;
  }

  /**
   * Cross-fades the layout background from fromColor to toColor over duration milliseconds using a
   * two-layer TransitionDrawable.
   */
  public static void AnimateRelativeLayoutBackground(int fromColor, int toColor, int duration, RelativeLayout mRelativeLayoutMain) {
    ColorDrawable[] color = {new ColorDrawable(fromColor), new ColorDrawable(toColor)};
    TransitionDrawable td = new TransitionDrawable(color);

    mRelativeLayoutMain.setBackgroundDrawable(td);
    td.startTransition(duration);
  }

  public static void copyMessageToClipboard(Context context, String text) {
    // Disable autocopy
    ServiceTranslate.needCopy = false;
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip label comes from a string resource; only plain text is placed on the clipboard.
    ClipData clip = ClipData.newPlainText(context.getString(R.string.translatedText), text);
    clipboard.setPrimaryClip(clip);
  }


  /**
   * On Android M and later without overlay permission, this opens the settings screen, shows a
   * toast, stops ServiceTranslate and returns without showing a bubble.
   */
  public static void showBubble(final Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(context)) {
        Utils.Log("Request permission for floating window");
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Toast.makeText(context,
            context.getResources().getString(R.string.floating_windows_permission_denied),
            Toast.LENGTH_LONG).show();

        context.stopService(new Intent(context, ServiceTranslate.class));
        return;
      }
    }

    Utils.Log("showBubble()");
    inflater = LayoutInflater.from(context);
    bubbleLayout = inflater.inflate(R.layout.bubble_layout, null);

    try {
      FreeView.init(context);
      FreeView.withView(bubbleLayout);
      // onShow labels the bubble "from-to", e.g. "auto-en". onClick calls swapLanguages, which
      // refuses with a toast when either side is "auto", then re-reads the preferences so the
      // label matches the result.
      FreeView.showFreeView(new FreeView.FreeViewListener() {
        @Override
        public void onShow() {
          Utils.Log("Bubble window OnShow()");

          String toLang = getSharedPreferences(context).getString("tolang", Locale.getDefault().getLanguage());
          String fromLang = getSharedPreferences(context).getString("fromlang", "auto");

          TextView txtView = (TextView) bubbleLayout.findViewById(R.id.textViewLangStatus);
          txtView.setText(fromLang + '-' + toLang);
        }

        @Override
        public void onDismiss() {
          Utils.Log("Bubble window OnDismiss()");
        }

        @Override
        public void onClick() {
          Utils.Log("Bubble clicked");
          swapLanguages(context);

          String toLang = getSharedPreferences(context).getString("tolang", Locale.getDefault().getLanguage());
          String fromLang = getSharedPreferences(context).getString("fromlang", "auto");

          TextView txtView = (TextView) bubbleLayout.findViewById(R.id.textViewLangStatus);
          txtView.setText(fromLang + '-' + toLang);
        }
      });
      // Don't dismiss the FreeView window when the background is pressed
      FreeView.dismissOnBackground(false);

    } catch (Exception ex) {
      // Any exception from FreeView setup is reported with the overlay permission message.
      Toast.makeText(context, R.string.floating_windows_permission_denied, Toast.LENGTH_LONG).show();
    }
  }

  public static void showFloatingWindow(Context context) {
    // Uses window id 0, which is the same id that sendToFloatingWindow addresses.
    StandOutWindow.show(context, FloatingWindow.class, 0);
  }

  // Hands the floating window the original and the translated text
  public static void sendToFloatingWindow(Context context, String originalText, String translatedText) {
    Bundle data = new Bundle();
    data.putString("textToTranslate", originalText);
    data.putString("translatedText", translatedText);
    // Data goes to window id 0 with request code 0 and no reply target.
    StandOutWindow.sendData(context, FloatingWindow.class, 0, 0, data, null, 0);
  }

  // Whether the app may draw over other apps
  public static boolean isFloatingWindowEnabled(Context context) {
    // Below M the overlay right is granted at install time, so this is true.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
  }

  public static void hideBubble() {
    Utils.Log("hideBubble()");

    // Any exception from fetching or dismissing the FreeView is logged and swallowed.
    try {
      FreeView myWindow = FreeView.get();
      myWindow.dismissFreeView();
    } catch (Exception e) {
      Utils.Log("Catched error on FreeView dismissFreeView()");
    }
  }

  public static boolean isURL(String data) {
    // Delegates to URLUtil.isValidUrl, which accepts strings with a recognised URL scheme prefix.
    return URLUtil.isValidUrl(data);
  }

  /**
   * Null or empty input gives false. A phone-like string matching Patterns.PHONE gives true, as
   * does a plain decimal such as "-3.14"; "1." does not match the regex.
   */
  public static boolean isNumeric(String data) {
    if (data == null || TextUtils.isEmpty(data)) return false;
    if (Patterns.PHONE.matcher(data).matches()) return true;
    return data.matches("-?\\d+(\\.\\d+)?");
  }

  public static void timerOffCancel(Context context) {
    Intent intentTimerStopTic = new Intent("timer_stop_tic");
    // For cancel to take effect, this PendingIntent must match the one the alarm was set with:
    // action "timer_stop_tic" and request code 0.
    PendingIntent pendingIntentTimerStopTic = PendingIntent.getBroadcast(context, 0, intentTimerStopTic, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntentTimerStopTic);
  }

  public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service, which is then matched by fully qualified
    // class name.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  public static void showAds(Activity activity) {
  }

  public static boolean isPackageInstalled(String packagename, Context context) {
    PackageManager pm = context.getPackageManager();
    try {
      // A successful lookup means the package is installed; NameNotFoundException falls through to
      // false.
      pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

      return true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return false;
  }

}
