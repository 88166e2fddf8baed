/*
 * Exercises the main screen's chat against the local server. A sent text comes back translated and
 * saved, and a failed translation posts a notification and saves nothing. History rebuilds the
 * chat and can be cleared, and each drawer engine and an installed dictionary pack translate. The
 * history database's calls return what they store.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.DictionaryPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppCase {

    @Test
    public void sentTextComesBackTranslatedAndIsSaved() throws Exception {
        MainActivity activity = launch();
        send(activity, "hello world");
        assertEquals(Arrays.asList("< hello world", "> привет мир"), chat(activity));
        HistoryItem saved = new HistoryDatabaseHandler(app).getAllItems().get(0);
        assertEquals("hello world", saved.get_original_text());
        assertEquals("привет мир", saved.get_translated_text());
        assertEquals("", ((EditText) activity.findViewById(R.id.chatInput)).getText().toString());

        // With the field now empty, a second tap adds nothing to the chat.
        activity.chatView.getSendButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chat(activity).size());
    }

    @Test
    public void failedTranslationAddsNothingAndNotifies() throws Exception {
        MainActivity activity = launch();
        // With the server stopped the download fails, so the engine returns "" and the task leaves
        // chat and history untouched.
        server.stop();
        ((EditText) activity.findViewById(R.id.chatInput)).setText("hello");
        activity.chatView.getSendButton().performClick();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the failure notification instead of a chat entry, since no received message
        // will come.
        assertTrue(stubs.Host.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification failed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.fail_translate), shadowOf(failed).getContentText().toString());
        assertEquals(Collections.singletonList("< hello"), chat(activity));
        assertEquals(0, new HistoryDatabaseHandler(app).getItemsCount());
    }

    @Test
    public void historyRebuildsChatAndClearHistoryEmptiesIt() throws Exception {
        new HistoryDatabaseHandler(app).addItem(new HistoryItem("1", "good morning", "хороший утро"));
        // "2" selects the dark chat background, checked by its color below.
        Utils.setSharedPreferences(app, "chat_background", "2");
        MainActivity activity = launch();
        // The stored item is replayed as a sent and received pair when the activity starts.
        assertEquals(Arrays.asList("< good morning", "> хороший утро"), chat(activity));
        assertEquals(app.getColor(R.color.chatBGdark), ((ColorDrawable) activity.chatListView.getBackground()).getColor());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemClearHistory));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining keeps both messages; only the positive button clears both the chat and the
        // database.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chat(activity).size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemClearHistory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), chat(activity));
        assertEquals(0, new HistoryDatabaseHandler(app).getItemsCount());
    }

    @Test
    public void drawerEnginesTranslateAndTheChosenOneIsMarked() throws Exception {
        MainActivity activity = launch();
        // With no translator saved yet, position 3 is marked, which the loop below maps to
        // yandexapi, the default of translate.
        assertEquals(3, activity.drawerResultLeft.getCurrentSelectedPosition());
        String[] engines = {"yandexapi", "microsoftapi", "googleweb"};
        // Positions 3 to 5 map in order to the three names above; each choice is saved and then
        // used for the next send.
        for (int position = 3; position <= 5; position++) {
            clickDrawerItem(activity, position);
            assertEquals(engines[position - 3], Utils.getSharedPreferences(app).getString("translator", ""));
            send(activity, "hello " + position);
            assertEquals("> привет " + position, chat(activity).get(chat(activity).size() - 1));
        }
        activity = launch();
        // The last choice, position 5, is marked again on relaunch from the saved preference.
        assertEquals(5, activity.drawerResultLeft.getCurrentSelectedPosition());
        String address = Utils.getSharedPreferences(app).getString("microsoft_api_url", "");
        // The server answers the microsoft_api_url address with a JSON string plus a newline, the
        // form TranslatorMicrosoftAPI parses.
        assertEquals("\"кот\"\n", Utils.downloadHTTP(address + "?from=en&to=ru&text=cat", 1000, 1000));
    }

    @Test
    public void dictionaryPackIsOfferedOnlyWhenInstalled() throws Exception {
        // Nine drawer items without packs; installing the enru pack adds one, at position 6.
        assertEquals(9, launch().drawerResultLeft.getAdapter().getItemCount());
        DictionaryPack.install(app, "enru");
        MainActivity activity = launch();
        assertEquals(10, activity.drawerResultLeft.getAdapter().getItemCount());
        clickDrawerItem(activity, 6);
        // The pack's item saves "dictenru", which translate turns into the broadcast action
        // com.jalrefen.stdictenru.
        assertEquals("dictenru", Utils.getSharedPreferences(app).getString("translator", ""));
        send(activity, "hello friend");
        assertEquals(Arrays.asList("< hello friend", "> привет друг"), chat(activity));
        assertEquals("привет друг", new HistoryDatabaseHandler(app).getAllItems().get(0).get_translated_text());
    }

    @Test
    public void historyStoreCalls() {
        HistoryDatabaseHandler db = new HistoryDatabaseHandler(app);
        db.addItem(new HistoryItem("a", "cat", "кот"));
        db.addItem(new HistoryItem("b", "world", "мир"));
        assertEquals("кот", db.getItem("a").get_translated_text());
        // updateItem returns the number of changed rows, one here.
        assertEquals(1, db.updateItem(new HistoryItem("a", "cat", "кошка")));
        assertEquals("кошка", db.getItem("a").get_translated_text());
        assertEquals(2, db.getItemsCount());
        // Deleting by item uses only its id, so the text fields may be null.
        db.deleteItem(new HistoryItem("a", null, null));
        assertNull(db.getItem("a"));
        assertEquals("b", db.getAllItems().get(0).get_id());
        db.deleteItem("b");
        assertEquals(0, db.getItemsCount());
        db.addItem(new HistoryItem("c", "good", "хороший"));
        db.deleteAll();
        assertTrue(db.getAllItems().isEmpty());
    }
}
