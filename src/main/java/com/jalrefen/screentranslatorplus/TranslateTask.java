/*
 * Translates one text on a background thread with the engine named in the shared preferences. On
 * the main thread it then adds the result to a ChatView as a received message, shows it in a
 * TextView, and saves the pair to history. The static translate method reads fromlang, tolang and
 * translator. It calls the matching engine class or, for names starting with "dict", asks an
 * installed dictionary pack by ordered broadcast. The engines shown return an empty string on
 * failure, and onPostExecute then does nothing.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.jalrefen.screentranslatorplus.chatview.ChatView;
import com.jalrefen.screentranslatorplus.chatview.models.ChatMessage;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Translates a text off the main thread and hands the translation to the chat or to a TextView
public class TranslateTask extends AsyncTask<String, Void, String> {
    private Context context;
    private ChatView chatView;
    private TextView textView;
    /**
     * One id is shared by the chat message and the history item of a translation.
     */
    private String id;
    private boolean saveToHistory;
    /**
     * Set in doInBackground so onPostExecute can store it next to the translation.
     */
    private String originalText;

    /**
     * Chat form of the task: results go to chatView and are always saved to history.
     */
    public TranslateTask(Context context, ChatView chatView, String id) {
        this.context = context;
        this.chatView = chatView;
        this.id = id;
        this.saveToHistory = true;
    }

    /**
     * TextView form: the caller decides whether to save, and a null TextView just skips the
     * display.
     */
    public TranslateTask(Context context, TextView textView, String id, boolean saveToHistory) {
        this.context = context;
        this.textView = textView;
        this.id = id;
        this.saveToHistory = saveToHistory;
    }

    // The one place that picks the engine saved as "translator"
    public static String translate(Context context, String text) {
        // Preferences are read on every call, so a change applies from the next translation on.
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        String fromlang = preferences.getString("fromlang", "auto");
        String tolang = preferences.getString("tolang", Locale.getDefault().getLanguage());
        // A missing or unknown name falls through to the default engine class at the end.
        String translator = preferences.getString("translator", "yandexapi");
        switch (translator) {
            case "microsoftapi":
                return new TranslatorMicrosoftAPI(context).translate(text, fromlang, tolang);
            case "googleweb":
                return new TranslatorGoogleWeb(context).translate(text, fromlang, tolang);
            case "sdlweb":
                return new TranslatorSDLWeb(context).translate(text, fromlang, tolang);
        }
        if (translator.startsWith("dict")) {
            // "dict<pair>" is the pack com.jalrefen.stdict<pair>
            return translateWithDictionary(context, "com.jalrefen.st" + translator, text);
        }
        return new TranslatorYandexAPI(context).translate(text, fromlang, tolang);
    }

    // Asks an installed dictionary pack by ordered broadcast and waits for its answer
    private static String translateWithDictionary(Context context, String pack, String text) {
        // One-element array so the anonymous receiver can write the result; it stays "" if no pack
        // answers.
        final String[] translated = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        Intent intent = new Intent(pack);
        // Lets the broadcast reach a pack that is installed but has never been started.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("data", text);
        // The final receiver runs after every other receiver has had the broadcast and reads the
        // "translated" string they left in the result extras.
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = getResultExtras(true).getString("translated");
                if (result != null) translated[0] = result;
                answered.countDown();
            }
        }, null, Activity.RESULT_OK, null, null);
        try {
            // Waits at most five times readTimeout ms, so the default "1000" gives 5000 ms, then
            // returns whatever was stored, "" on timeout. It must run off the main thread, because
            // the result receiver is delivered on the main thread and could not run while that
            // thread waits.
            answered.await(Integer.parseInt(Utils.getSharedPreferences(context).getString("readTimeout", "1000")) * 5, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return translated[0];
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first parameter is translated.
        originalText = params[0];
        return translate(context, originalText);
    }

    @Override
    protected void onPostExecute(String translatedText) {
        // Null or empty means the engine failed, so nothing is shown or saved.
        if (translatedText == null || translatedText.isEmpty()) return;
        if (chatView != null) {
            chatView.sendMessage(new ChatMessage(id, translatedText, 0L, ChatMessage.Status.RECEIVED));
        }
        if (textView != null) {
            // Newlines become <br> before HTML parsing, since the parser would otherwise collapse
            // them.
            textView.setText(Html.fromHtml(translatedText.replaceAll("\n", "<br>")));
        }
        if (saveToHistory) {
            // Reached only with a non-empty translation, so history never holds failed attempts.
            new HistoryDatabaseHandler(context).addItem(new HistoryItem(id, originalText, translatedText));
        }
    }
}
