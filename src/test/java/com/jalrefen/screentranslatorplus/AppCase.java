/*
 * Gives each test a fresh application whose translation requests go to a local TranslationServer,
 * with the language pair set to en→ru and the first-run intro turned off, and stops that server
 * afterwards. Helpers launch the main activity, read the chat as strings, tap drawer items and
 * send text. The send helper waits on Host until the asynchronous translation has arrived.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrefen.screentranslatorplus.chatview.models.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;

import static org.robolectric.Shadows.shadowOf;
import stubs.TranslationServer;

// What the tests share: the app, the translation stand-in it talks to, and the main screen
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    Application app;
    TranslationServer server;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ServiceTranslate's static state outlives a test, so it is reset here with Host, or one
        // test's copied text could suppress the next test's copy.
        Host.reset();
        ServiceTranslate.needCopy = true;
        ServiceTranslate.previousCopiedText = "";
        server = new TranslationServer();
        // The app's engine addresses point at this server before any activity reads them.
        server.pointAppAt(app);
        Utils.setSharedPreferences(app, "firstrun", false);
        Utils.setSharedPreferences(app, "fromlang", "en");
        Utils.setSharedPreferences(app, "tolang", "ru");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    MainActivity launch() {
        // setup() drives create, start, resume and visible, so the screen is ready for clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The chat's messages, "<" for sent and ">" for received
    static List<String> chat(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.chat)).getAdapter();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessage message = (ChatMessage) adapter.getItem(i);
            messages.add((message.getStatus() == ChatMessage.Status.SENT ? "< " : "> ") + message.getMessage());
        }
        return messages;
    }

    // Taps the drawer's item at position as a user would
    static void clickDrawerItem(MainActivity activity, int position) {
        activity.drawerResultLeft.openDrawer();
        // Idling the main looper lets the drawer open and lay out its items before the view holder
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.drawerResultLeft.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void send(final MainActivity activity, String text) throws Exception {
        final int before = chat(activity).size();
        ((EditText) activity.findViewById(R.id.chatInput)).setText(text);
        activity.chatView.getSendButton().performClick();
        // Waits for two new entries: the sent text and its received translation.
        Host.idleUntil(() -> chat(activity).size() >= before + 2);
    }
}
