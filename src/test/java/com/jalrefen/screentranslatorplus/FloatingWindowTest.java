/*
 * Tests the floating translation window opened by a broadcast to ReceiverShowFloatingWindow. It
 * shows the passed translation, copies it on tap, translates its own input, toggles its input row
 * and swaps languages. It also switches engines and dictionary packs through the icon's drop-down
 * menu. Each test starts with overlay permission granted and the window service running under
 * Host.
 */
package com.jalrefen.screentranslatorplus;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.DictionaryPack;
import stubs.Host;
import wei.mark.standout.ui.Window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingWindowTest extends AppCase {
    FloatingWindow window;

    @Before
    public void showWindow() throws Exception {
        // Overlay permission is granted before the broadcast, so the window service can show its
        // window.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(app, ReceiverShowFloatingWindow.class)
                .putExtra("originaltext", "hello").putExtra("text", "привет"));
        Host.runServices();
        // The window instance is fetched from Host's service map by class name once the services
        // have run.
        window = (FloatingWindow) Host.services.get(FloatingWindow.class.getName()).get();
    }

    private String translateInWindow(String text) throws Exception {
        // The wait ends as soon as any new text replaces this one, so a translation equal to the
        // old text would never end it.
        final String before = window.translatedTextView.getText().toString();
        window.inputEditText.setText(text);
        window.sendButton.performClick();
        Host.idleUntil(() -> !window.translatedTextView.getText().toString().equals(before));
        return window.translatedTextView.getText().toString();
    }

    // Picks the item of the window's drop-down menu, opened by a tap on its icon
    private void pickFromMenu(String title) {
        Window frame = (Window) window.translatedTextView.getRootView();
        frame.icon.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            // Each item whose title matches is clicked through the menu's own listener, as a tap
            // would.
            if (item.getTitle().equals(title)) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    @Test
    public void broadcastShowsTranslationAndWindowTranslatesItsField() throws Exception {
        assertEquals("привет", window.translatedTextView.getText().toString());
        assertEquals("hello", window.inputEditText.getText().toString());

        // Tapping the translation copies it and shows the copied toast.
        window.translatedTextView.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("привет", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        assertEquals("хороший утро", translateInWindow("good morning"));
        assertEquals("good morning", new HistoryDatabaseHandler(app).getAllItems().get(0).get_original_text());

        // The input row starts hidden; each toggle flips it and saves the state to
        // layoutTextAndSendVisible.
        assertEquals(View.GONE, window.textAndSendLayout.getVisibility());
        window.toggleChatButton.performClick();
        assertEquals(View.VISIBLE, window.textAndSendLayout.getVisibility());
        assertTrue(Utils.getSharedPreferences(app).getBoolean("layoutTextAndSendVisible", false));
        window.toggleChatButton.performClick();
        assertFalse(Utils.getSharedPreferences(app).getBoolean("layoutTextAndSendVisible", true));

        // Index 2 is "de", as in the main-screen test; the swap makes it the source and puts
        // English in the target.
        window.toLangSpinner.setSelection(2);
        window.switchLanguagesButton.performClick();
        assertEquals("de", Utils.getSharedPreferences(app).getString("fromlang", ""));
        assertEquals("English", window.toLangSpinner.getSelectedItem());
    }

    @Test
    public void menuPicksEngineAndDictionaryPack() throws Exception {
        pickFromMenu(app.getString(R.string.SDL_web));
        assertEquals("sdlweb", Utils.getSharedPreferences(app).getString("translator", ""));
        Window frame = (Window) window.translatedTextView.getRootView();
        // After the switch the icon is drawn from the ic_sdl_light image.
        assertEquals(R.mipmap.ic_sdl_light, shadowOf(frame.icon.getDrawable()).getCreatedFromResId());
        assertEquals("привет друг", translateInWindow("hello friend"));

        DictionaryPack.install(app, "enru");
        // Installed packs appear in the menu by title, here En-Ru, and picking one saves
        // "dictenru".
        pickFromMenu("En-Ru");
        assertEquals("dictenru", Utils.getSharedPreferences(app).getString("translator", ""));
        assertEquals("кот", translateInWindow("cat"));
    }
}
