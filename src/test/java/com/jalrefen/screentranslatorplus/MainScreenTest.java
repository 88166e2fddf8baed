/*
 * Checks the main screen. The first-run intro shows only once, and the language spinners save
 * codes that the swap button exchanges unless the source is auto. Drawer items open the store page
 * and a mail chooser. A value changed on the settings screen changes how MessageActivity sizes its
 * text.
 */
package com.jalrefen.screentranslatorplus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppCase {

    @Test
    public void firstRunShowsIntroOnce() {
        // Turns the intro back on, since AppCase switched it off.
        Utils.setSharedPreferences(app, "firstrun", true);
        MainActivity activity = launch();
        assertNotNull(activity.toolbar.getNavigationIcon());
        assertEquals(getString(R.string.start_service), activity.switchStartStop.getText().toString());
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().size() == 1);
        // A second launch shows no new dialog, so the latest is still the first intro.
        launch();
        assertSame(intro, ShadowDialog.getLatestDialog());
    }

    @Test
    public void spinnersSaveLanguagesAndSwapButtonSwapsThem() {
        MainActivity activity = launch();
        assertEquals("English", activity.fromLangSpinner.getSelectedItem());
        assertEquals("Russian", activity.toLangSpinner.getSelectedItem());
        activity.toLangSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of the spinner stores the code "de".
        assertEquals("de", Utils.getSharedPreferences(app).getString("tolang", ""));

        activity.changeLangButton.performClick();
        assertEquals("de", Utils.getSharedPreferences(app).getString("fromlang", ""));
        assertEquals("en", Utils.getSharedPreferences(app).getString("tolang", ""));
        assertEquals("German", activity.fromLangSpinner.getSelectedItem());
        assertEquals("English", activity.toLangSpinner.getSelectedItem());

        // Index 0 is auto-detection, stored as "auto".
        activity.fromLangSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("auto", Utils.getSharedPreferences(app).getString("fromlang", ""));
        activity.changeLangButton.performClick();
        // Swapping with auto as the source is refused with a toast, and both codes stay as they
        // were.
        assertEquals(getString(R.string.cant_swap_auto_lang), ShadowToast.getTextOfLatestToast());
        assertEquals("auto", Utils.getSharedPreferences(app).getString("fromlang", ""));
        assertEquals("en", Utils.getSharedPreferences(app).getString("tolang", ""));
    }

    @Test
    public void drawerLinksOpenStorePageAndMailChooser() {
        MainActivity activity = launch();
        // Positions 7 and 8 are the rate and mail items of the drawer.
        clickDrawerItem(activity, 7);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(getString(R.string.shareString_plus), rate.getDataString());

        clickDrawerItem(activity, 8);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + getString(R.string.developer_email), mail.getDataString());
    }

    @Test
    public void settingsScreenChangesWhatTheCodeReads() {
        MainActivity activity = launch();
        clickDrawerItem(activity, 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The intent started from drawer position 1 builds the settings screen here.
        PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(screen.findPreference("tolang"));
        ((ListPreference) screen.findPreference("font_size")).setValue("5");

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("text", "привет")).setup().get();
        TextView text = (TextView) message.findViewById(R.id.textViewMessage);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, app.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01);
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
