/*
 * Shows a movable window that displays the latest translation, lets the user type text to
 * translate, pick the source and target languages, and choose a translator from the drop-down
 * menu. createAndAttachView inflates the layout, loads the language code lists and caches most
 * views. onShow needs those cached views: it finds the two spinners, wires every listener,
 * restores the saved languages and applies the font size. Shared preferences carry the state
 * between calls, under the keys "tolang", "fromlang", "translator", "font_size" and
 * "layoutTextAndSendVisible". onReceiveData fills the window from a Bundle with "textToTranslate"
 * and "translatedText".
 */
package com.jalrefen.screentranslatorplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * This class contains a Floating Window.
 * On receiving data it takes the new strings to translate and displays the result.
 */
public class FloatingWindow extends StandOutWindow {
    /**
     * Written by onReceiveData with the last text received and its translation.
     */
    public String originalText = "";
    public String translatedText = "";
    /**
     * Stays -1 until createAndAttachView stores the real id, which refreshTranslatorIcon then
     * passes to setIcon.
     */
    int windowId = -1;

    TextView translatedTextView;
    Button toggleChatButton;
    /**
     * Looks up the same view id as translatedTextView, so both fields refer to one TextView and a
     * font size set through either changes the shown translation.
     */
    TextView textView;
    RelativeLayout textAndSendLayout;
    ImageButton sendButton;
    EditText inputEditText;
    /**
     * The spinners are assigned in onShow, not in createAndAttachView, so restoreLangSelection
     * must not run before onShow.
     */
    Spinner toLangSpinner;
    Spinner fromLangSpinner;
    Button switchLanguagesButton;

    /**
     * A spinner position is used directly as an index into these lists, so each list's order has
     * to match the display array given to its adapter.
     */
    private List<String> toLangValues; //to lang values list
    private List<String> fromLangValues; //from lang values list

    // Load lang lists for spinners
    private void loadLangArrays() {
        // New lists are made on each call, so the isEmpty checks below always pass and both arrays
        // are reloaded whenever createAndAttachView runs.
        toLangValues = new ArrayList<>();
        fromLangValues = new ArrayList<>();

        if (toLangValues.isEmpty()) {
            String[] values = getResources().getStringArray(R.array.tolang_values);
            for (String value : values) {
                toLangValues.add(value);
            }
        }

        if (fromLangValues.isEmpty()) {
            String[] values = getResources().getStringArray(R.array.fromlang_values);
            for (String value : values) {
                fromLangValues.add(value);
            }
        }

        Utils.Log("Lang arrays Loaded");
    }

    // Selects the saved languages in the spinners
    private void restoreLangSelection(){
        // If nothing is saved, the target defaults to the device language code and the source
        // defaults to "auto".
        String tolangPref = Utils.getSharedPreferences(this).getString("tolang", Locale.getDefault().getLanguage());
        String fromlangPref = Utils.getSharedPreferences(this).getString("fromlang", "auto");
        // indexOf gives -1 when the saved code is not in the list, and that -1 is passed straight
        // to setSelection.
        int itolang = toLangValues.indexOf(tolangPref);
        int ifromlang = fromLangValues.indexOf(fromlangPref);
        // Selecting here can fire the listeners set in onShow, which write the same code back to
        // the preferences.
        toLangSpinner.setSelection(itolang);
        fromLangSpinner.setSelection(ifromlang);
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        // If no translator is saved, "yandexapi" is assumed. Any other unlisted value falls to the
        // default icon, for example the "dictenru" key set by a dictionary item.
        switch (Utils.getSharedPreferences(getApplicationContext()).getString("translator", "yandexapi")) {
            default:
                return R.mipmap.ic_circles;
            case "microsoftapi":
                return R.mipmap.ic_microsoft_light;
            case "yandexapi":
                return R.mipmap.ic_yandex_light;
            case "sdlweb":
                return R.mipmap.ic_sdl_light;
            case "googleweb":
                return R.mipmap.ic_google_light;
        }
    }

    // Creates and displays app's container view
    @Override
    public void createAndAttachView(int windowId, FrameLayout container) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated layout is added straight into the container given
        // by StandOut.
        layoutInflater.inflate(R.layout.floating_window, container, true);
        // Loaded here so the code lists exist before the spinner listeners in onShow index into
        // them.
        loadLangArrays();
        this.windowId = windowId;
        translatedTextView = (TextView) container.findViewById(R.id.textViewFloatingWindow);
        toggleChatButton = (Button) container.findViewById(R.id.buttonToggleChat);
        textView = (TextView) container.findViewById(R.id.textViewFloatingWindow);
        textAndSendLayout = (RelativeLayout) container.findViewById(R.id.linearLayoutTextAndSend);
        sendButton = (ImageButton) container.findViewById(R.id.sendButton);
        inputEditText = (EditText) container.findViewById(R.id.inputEditText);
        switchLanguagesButton = (Button) container.findViewById(R.id.buttonSwitch);
    }

    // To calculate window width and height
    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        // Uses the full display width and a height of 400 pixels, lets StandOut choose the
        // horizontal position and puts the window at the bottom, with 150 by 150 as the minimum
        // size.
        return new StandOutLayoutParams(
                id,
                getResources().getDisplayMetrics().widthPixels, 400,
                StandOutLayoutParams.AUTO_POSITION,
                StandOutLayoutParams.BOTTOM,
                150, 150);
    }

    @Override
    public int getFlags(int id) {
        return StandOutFlags.FLAG_DECORATION_SYSTEM |
                StandOutFlags.FLAG_BODY_MOVE_ENABLE |
                StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP |
                StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE |
                StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getString(R.string.close_floating_window);
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends a close intent for this window id.
        return StandOutWindow.getCloseIntent(this, FloatingWindow.class, id);
    }

    // To display view and add event listeners
    @Override
    public boolean onShow(int windowId, Window window) {
        // The typing panel is hidden until the user turns it on, because the flag defaults to
        // false.
        if (!Utils.getSharedPreferences(this).getBoolean("layoutTextAndSendVisible", false)) {
            textAndSendLayout.setVisibility(View.GONE);
            toggleChatButton.setBackgroundResource(R.mipmap.ic_launcher_gray);
        } else {
            textAndSendLayout.setVisibility(View.VISIBLE);
            toggleChatButton.setBackgroundResource(R.mipmap.ic_launcher);
        }

        // textview onclick to copy translated text
        translatedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap copies the shown translation as plain text and confirms it with a toast.
                Utils.copyMessageToClipboard(view.getContext(), translatedTextView.getText().toString());
                Utils.showMessage(getString(R.string.copied), "", view.getContext(), Utils.FLAG_MESSAGE_TOAST);
            }
        });

        // toLang spinner
        toLangSpinner = (Spinner) window.findViewById(R.id.spinnerToLang);
        // The adapter shows names from R.array.tolang, while the listener stores the code at the
        // same position in toLangValues.
        ArrayAdapter<CharSequence> toLangAdapter = ArrayAdapter.createFromResource(this, R.array.tolang, android.R.layout.simple_list_item_1);
        toLangSpinner.setAdapter(toLangAdapter);
        toLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Utils.setSharedPreferences(getApplicationContext(), "tolang", toLangValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // fromLang spinner
        fromLangSpinner = (Spinner) window.findViewById(R.id.spinnerFromLang);
        ArrayAdapter<CharSequence> fromLangAdapter = ArrayAdapter.createFromResource(this, R.array.fromlang, android.R.layout.simple_list_item_1);
        fromLangSpinner.setAdapter(fromLangAdapter);
        fromLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Skips callbacks that have no item view or no valid position before indexing
                // fromLangValues.
                if (view == null || pos==-1) return;
                Utils.setSharedPreferences(view.getContext(), "fromlang", fromLangValues.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after both adapters are set, so the saved positions exist in the spinners.
        restoreLangSelection();

        // switch languages button
        switchLanguagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the saved languages, then reads them back so both spinners show the new
                // pair.
                Utils.swapLanguages(view.getContext());
                restoreLangSelection();
            }
        });

        // send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputEditText.getText().toString();
                Utils.Log("Floating window typed string = " + text);
                // Empty input is ignored. Each send gets a fresh random id, which is passed to
                // TranslateTask along with the view that receives the result.
                if (text != null && !text.isEmpty()) {
                    String translationId = UUID.randomUUID().toString();
                    new TranslateTask(view.getContext(), translatedTextView, translationId, true).execute(text);
                }
            }
        });

        // toggle button to show & hide panel
        toggleChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel and saves the new state, so the next onShow opens it
                // the same way.
                if (textAndSendLayout.getVisibility() == View.VISIBLE) {
                    textAndSendLayout.setVisibility(View.GONE);
                    toggleChatButton.setBackgroundResource(R.mipmap.ic_launcher_gray);
                    Utils.setSharedPreferences(v.getContext(), "layoutTextAndSendVisible", false);
                } else {
                    textAndSendLayout.setVisibility(View.VISIBLE);
                    toggleChatButton.setBackgroundResource(R.mipmap.ic_launcher);
                    Utils.setSharedPreferences(v.getContext(), "layoutTextAndSendVisible", true);
                }
            }
        });

        // Maps "1" to 5 onto 12, 14, 18, 22 and 36 sp. The default "3" gives 18 sp, and any other
        // value leaves the size unchanged.
        String font_size = Utils.getSharedPreferences(this).getString("font_size", "3");
        switch (font_size) {
            case "1":
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                break;
            case "2":
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                break;
            case "3":
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                break;
            case "4":
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                break;
            case "5":
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f);
                break;
        }
        return false;
    }

    // Updates the window icon to match the selected translator
    public void refreshTranslatorIcon () {
        // Uses the same key-to-icon mapping as getAppIcon, but applies it to the open window, so
        // it needs the id stored by createAndAttachView.
        switch (Utils.getSharedPreferences(getApplicationContext()).getString("translator", "yandexapi")) {
            case "googleweb":
                setIcon(windowId, R.mipmap.ic_google_light);
                break;
            case "sdlweb":
                setIcon(windowId, R.mipmap.ic_sdl_light);
                break;
            case "yandexapi":
                setIcon(windowId, R.mipmap.ic_yandex_light);
                break;
            case "microsoftapi":
                setIcon(windowId, R.mipmap.ic_microsoft_light);
                break;
            default:
                setIcon(windowId, R.mipmap.ic_circles);
        }
    }

    // creates dropdown menu
    @Override
    public List<DropDownListItem> getDropDownItems(int id) {
        // The four translator entries are always listed first. Each entry saves its key and then
        // updates the window icon.
        List<DropDownListItem> items = new ArrayList<>();
        items.add(new DropDownListItem(
                R.mipmap.ic_google_light,
                getResources().getString(R.string.googleweb),
                new Runnable() {
                    @Override
                    public void run() {
                        Utils.setSharedPreferences(getApplicationContext(), "translator", "googleweb");
                        refreshTranslatorIcon();
                    }
                }
        ));
        items.add(new DropDownListItem(
                R.mipmap.ic_sdl_light,
                getResources().getString(R.string.SDL_web),
                new Runnable() {
                    @Override
                    public void run() {
                        Utils.setSharedPreferences(getApplicationContext(), "translator", "sdlweb");
                        refreshTranslatorIcon();
                    }
                }
        ));
        items.add(new DropDownListItem(
                R.mipmap.ic_yandex_light,
                getResources().getString(R.string.yandex_api),
                new Runnable() {
                    @Override
                    public void run() {
                        Utils.setSharedPreferences(getApplicationContext(), "translator", "yandexapi");
                        refreshTranslatorIcon();
                    }
                }
        ));
        items.add(new DropDownListItem(
                R.mipmap.ic_microsoft_light,
                getResources().getString(R.string.microsoft_api),
                new Runnable() {
                    @Override
                    public void run() {
                        Utils.setSharedPreferences(getApplicationContext(), "translator", "microsoftapi");
                        refreshTranslatorIcon();
                    }
                }
        ));

        // Dictionary entries follow in a fixed order, and only packs that are installed are added,
        // since createDictionaryItem returns null for the others.
        DropDownListItem enru = createDictionaryItem("enru");
        if (enru != null) items.add(enru);

        DropDownListItem ruen = createDictionaryItem("ruen");
        if (ruen != null) items.add(ruen);

        DropDownListItem enar = createDictionaryItem("enar");
        if (enar != null) items.add(enar);

        DropDownListItem ensp = createDictionaryItem("ensp");
        if (ensp != null) items.add(ensp);

        DropDownListItem spen = createDictionaryItem("spen");
        if (spen != null) items.add(spen);

        DropDownListItem encs = createDictionaryItem("encs");
        if (encs != null) items.add(encs);

        DropDownListItem csen = createDictionaryItem("csen");
        if (csen != null) items.add(csen);

        return items;
    }

    // Formats string from {"enru"} to {"En-Ru"}
    String formatLangPair(String pair) {
        // For "enru", upper is "ENRU" and the result is 'E' + 'n' + "-" + 'R' + 'u' = "En-Ru". The
        // input needs at least four characters, or charAt throws.
        String upper = pair.toUpperCase();
        String tmp = "" + upper.charAt(0);
        tmp += pair.charAt(1);
        tmp += "-";
        tmp += upper.charAt(2);
        tmp += pair.charAt(3);
        return tmp;
    }

    // dictionary packs special dropdown menu constructor
    DropDownListItem createDictionaryItem(final String s) {
        // For s = "enru" this checks the package "com.jalrefen.stdictenru", and selecting the
        // entry saves the translator key "dictenru".
        return Utils.isPackageInstalled("com.jalrefen.stdict" + s, this) ? new DropDownListItem(
                R.mipmap.ic_dictionary,
                formatLangPair(s),
                new Runnable() {
                    @Override
                    public void run() {
                        Utils.setSharedPreferences(getApplicationContext(), "translator", "dict" + s);
                        refreshTranslatorIcon();
                    }
                })
                : null;
    }

    // Receives the original and translated text and displays them
    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        Utils.Log("Floating Window onReceiveData()");
        // When the floating window is disabled, the incoming data is dropped and the fields keep
        // their old values.
        if (!Utils.isFloatingWindowEnabled(getApplicationContext())) return;
        String textToTranslate = data.getString("textToTranslate");
        // Both keys must be present, because translatedTextNew and textToTranslate are
        // dereferenced below.
        String translatedTextNew = data.getString("translatedText");
        originalText = textToTranslate;
        translatedText = translatedTextNew;
        // This is the same size table onShow applies, read again so a changed setting takes effect
        // on the next result.
        String font_size = Utils.getSharedPreferences(this).getString("font_size", "3");
        switch (font_size) {
            case "1":
                translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                break;
            case "2":
                translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                break;
            case "3":
                translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                break;
            case "4":
                translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                break;
            case "5":
                translatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f);
                break;
        }
        // Newlines become <br> because Html.fromHtml treats raw newlines as plain whitespace and
        // would join the lines.
        translatedTextView.setText(Html.fromHtml(translatedTextNew.replaceAll("\n", "<br>")));
        // Converting through fromHtml and then toString leaves plain text in the input box, and
        // the cursor is moved to its end.
        inputEditText.setText(Html.fromHtml(textToTranslate).toString());
        inputEditText.setSelection(inputEditText.getText().length());
    }
}
