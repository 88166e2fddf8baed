/*
 * Runs the main screen: a chat-style list of past translations, two language spinners, a switch
 * that starts or stops ServiceTranslate, and a side drawer that picks the translator. Typed text
 * from the chat's send button gets a random id and is shown as a sent message. It is then either
 * handed to TranslateTask, or, when the "translator" preference is "dictenru", sent as an ordered
 * broadcast whose result comes back through onResultReceiver. Shared preferences are the common
 * state: the drawer, spinners and swap button write "translator", "tolang" and "fromlang", and
 * onResume reads them back and rebuilds the chat from HistoryDatabaseHandler. onCreate must call
 * initViews first, because the drawer and send-button setup use the toolbar and chatView fields it
 * fills.
 */
package com.jalrefen.screentranslatorplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kobakei.ratethisapp.RateThisApp;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.rubengees.introduction.IntroductionBuilder;
import com.rubengees.introduction.entity.Slide;
import com.jalrefen.screentranslatorplus.chatview.ChatView;
import com.jalrefen.screentranslatorplus.chatview.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {

    /**
     * Shows and changes the service state; its listener starts or stops ServiceTranslate, and
     * onResume sets it to match whether the service runs.
     */
    SwitchCompat switchStartStop;

    /**
     * Background colour shows the service state: bgRunnedColor while ServiceTranslate runs,
     * bgStoppedColor otherwise.
     */
    RelativeLayout bgLayout;
    Toolbar toolbar;
    AppCompatSpinner toLangSpinner;
    AppCompatSpinner fromLangSpinner;
    AppCompatImageButton changeLangButton;

    ListView chatListView;
    ChatView chatView;

    /**
     * Language codes read from string arrays; the spinner listeners use the selected position as
     * an index into these lists, so they assume the same order as the spinner entries.
     */
    private List<String> toLangs;
    private List<String> fromLangs;

    /**
     * Opened in initHistoryContols and used afterwards by onResume to rebuild the chat and by
     * clearHistory to empty the table.
     */
    HistoryDatabaseHandler db;
    /**
     * Suppresses the floating bubble on one pause: it is true at launch and after the switch
     * starts the service, onPause shows the bubble only when it is false, then clears it.
     */
    boolean firstRunBubble = true;
    Drawer drawerResultLeft;

//#################### LOAD LANGS ##############################

    private void loadToAndFromLangs() {
        // Both lists are rebuilt from scratch on every call, then filled by copying each element
        // of R.array.tolang_values and R.array.fromlang_values in order.
        toLangs = new ArrayList<>();
        fromLangs = new ArrayList<>();
        if (toLangs.isEmpty()){
            final String[] toLangsValues = getResources().getStringArray(R.array.tolang_values);

            for (int i = 0; i < toLangsValues.length; i++) {
                toLangs.add(toLangsValues[i]);
            }

        }
        if (fromLangs.isEmpty()){
            final String[] fromLangsValues = getResources().getStringArray(R.array.fromlang_values);
            for (int i = 0; i < fromLangsValues.length; i++) {
                fromLangs.add(fromLangsValues[i]);
            }
        }

        Utils.Log("Lang arrays Loaded");
    }
//############### END LOADLANGS ##########################

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

//#################### CREATE DRAWERS ##############################

    private void createDrawerLeft() {

        // Opens SettingsActivity; returning true tells the drawer that this listener handled the
        // click.
        final PrimaryDrawerItem settingsItem = new PrimaryDrawerItem().withName(getResources().getString(R.string.settings)).withIcon(R.mipmap.ic_settings).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                startActivity(new Intent(view.getContext(), SettingsActivity.class));

                return true;
            }
        });

        final PrimaryDrawerItem rateItem = new PrimaryDrawerItem().withName(R.string.rateTranslator).withIcon(R.mipmap.ic_heart).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                // The rating page address comes from a string resource and opens in whatever app
                // handles ACTION_VIEW for it.
                final String url = getString(R.string.shareString_plus);

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));

                return false;
            }
        });

        final PrimaryDrawerItem contactItem = new PrimaryDrawerItem().withName(R.string.developerContact1).withIcon(R.mipmap.ic_info).withIsExpanded(true).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                // A mailto: URI addressed to the developer_email resource, with the report
                // subject, offered through a chooser titled with send_email; NEW_TASK is added to
                // the intent before it is wrapped.
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO);

                messageIntent.setType("text/plain");

                String subject = getString(R.string.screentranslator_report);
                messageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                messageIntent.setData(Uri.parse("mailto:" + getString(R.string.developer_email)));
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(messageIntent, getString(R.string.send_email)));
                return false;
            }
        });

        final PrimaryDrawerItem yandexItem = new PrimaryDrawerItem().withName(R.string.yandex_api).withIcon(R.mipmap.ic_yandex).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                // Stores the value "yandexapi", the same value the send button falls back to when
                // no translator is saved.
                Utils.setSharedPreferences(view.getContext(),"translator", "yandexapi");

                return true;
            }
        });

        final PrimaryDrawerItem microsoftItem = new PrimaryDrawerItem().withName(R.string.microsoft_api).withIcon(R.mipmap.ic_microsoft).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                // Selects the translator by writing "microsoftapi" to the "translator" preference;
                // TranslateTask is used for it when text is sent.
                Utils.setSharedPreferences(view.getContext(),"translator", "microsoftapi");

                return true;
            }
        });

        final PrimaryDrawerItem googleItem = new PrimaryDrawerItem().withName(R.string.googleweb).withIcon(R.mipmap.ic_google).withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                // Writes "googleweb" to the "translator" preference; like the other non-dictionary
                // values, it routes sent text through TranslateTask.
                Utils.setSharedPreferences(view.getContext(), "translator", "googleweb");

                return true;
            }
        });



        // The title is emptied before the toolbar becomes the action bar, so it shows only the
        // drawer toggle and menu; the drawer below is bound to this same toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Utils.getCurrentTranslatorNumber picks the highlighted item by position, so the number
        // it returns must line up with the order in which items are added here and below.
        drawerResultLeft = new DrawerBuilder()
                .withActivity(this)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(R.layout.drawer_header)
                .withCloseOnClick(true)
                .withHeaderDivider(true)
                .withToolbar(toolbar)
                .addDrawerItems(
                        settingsItem,
                        new DividerDrawerItem(),
                        yandexItem,
                        microsoftItem,
                        googleItem
                )
                .withSelectedItemByPosition(Utils.getCurrentTranslatorNumber(this))
                .build();

        // The offline dictionary entry exists only when that package is installed; it is appended
        // after the three translator items and before the divider, rate and contact items added
        // next.
        if (Utils.isPackageInstalled("com.jalrefen.stdictenru", this)){
            final PrimaryDrawerItem dictEnRuItem = new PrimaryDrawerItem().withName("En-Ru Offline").withIcon(R.mipmap.ic_dictionary).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                @Override
                public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                    Utils.setSharedPreferences(view.getContext(), "translator", "dictenru");

                    return true;
                }
            });

            drawerResultLeft.addItem(dictEnRuItem);
        }

        drawerResultLeft.addItems(new DividerDrawerItem(),
                rateItem,
                contactItem
        );

    }

//############### END CREATE DRAWERS ##########################

//#################### OVERRIDE BUTTONS ##############################

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press with the drawer closed leaves the
        // activity.
        if (drawerResultLeft.isDrawerOpen())
            drawerResultLeft.closeDrawer();
        else
            super.onBackPressed();
    }

//############### END OVERRIDE BUTTONS ##########################

//#################### INIT CONTROLS ##############################

    private void initHistoryContols() {

        // Created here, so onResume, which reads history from it, depends on onCreate having
        // called this method.
        db = new HistoryDatabaseHandler(this);

        chatView.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log("chatView.getTypedString = " + chatView.getTypedString());
                // Null or empty input is ignored: no message is shown and nothing is translated.
                if (chatView.getTypedString() != null && !chatView.getTypedString().isEmpty()) {

                    final String textToTranslate = chatView.getTypedString();
                    // One random id ties together the sent bubble, the translated reply and the
                    // history row stored for them.
                    String id = UUID.randomUUID().toString();

                    // Shows the typed text as a sent message right away, before any translation
                    // result exists.
                    chatView.sendMessage(id);


                    // An unset "translator" reads as "yandexapi", so only an explicit "dictenru"
                    // choice takes the broadcast path.
                    if (Utils.getSharedPreferences(v.getContext()).getString("translator", "yandexapi").equals("dictenru")) {
                        Utils.Log("Dict EnRu selected. StartActivityForResult");

                        Intent callJnIntent = new Intent("com.jalrefen.stdictenru");
                        // The flag lets the broadcast reach a receiver in a package that has never
                        // been started or was force-stopped.
                        callJnIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        callJnIntent.putExtra("data", textToTranslate);
                        callJnIntent.putExtra("id", id);
                        // onResultReceiver is the final receiver of this ordered broadcast,
                        // started with RESULT_OK and no initial data; it reads the "translated",
                        // "data" and "id" result extras once every receiver has run.
                        sendOrderedBroadcast(callJnIntent,
                                null,
                                onResultReceiver, null, RESULT_OK, null, null);

                    } else {
                        // Every other translator value goes to TranslateTask, given chatView and
                        // the same id so the reply can be matched to its message.
                        TranslateTask translateTask = new TranslateTask(v.getContext(), chatView, id);
                        translateTask.execute(textToTranslate);
                    }
                }
            }
        });
    }

    /**
     * getResultExtras(true) yields an empty bundle when no receiver set one, so missing keys come
     * back as null. The result is saved through a new HistoryDatabaseHandler built from the
     * receiver's context, then shown as a RECEIVED message with timestamp 0.
     */
    BroadcastReceiver onResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.Log("onResultReceiver()");
            Bundle results = getResultExtras(true);
            String translatedText = results.getString("translated");
            String text = results.getString("data");
            String id = results.getString("id");

            HistoryDatabaseHandler db = new HistoryDatabaseHandler(context);
            db.addItem(new HistoryItem(id, text, translatedText));

            chatView.sendMessage(new ChatMessage(id, translatedText, 0L, ChatMessage.Status.RECEIVED));


        }
    };

//############### END INIT CONTROLS ##########################

//#################### INIT INTRO MESSAGES ##############################

    private List<Slide> generateSlides() {
        // Six slides in fixed order; slide n uses intro_title_n, intro_description_n, colour
        // intron and drawable intron.
        List<Slide> result = new ArrayList<>();

        result.add(new Slide()
                .withTitle(R.string.intro_title_1)
                .withDescription(R.string.intro_description_1)
                .withColorResource(R.color.intro1)
                .withImage(R.drawable.intro1));

        result.add(new Slide()
                .withTitle(R.string.intro_title_2)
                .withDescription(R.string.intro_description_2)
                .withColorResource(R.color.intro2)
                .withImage(R.drawable.intro2));

        result.add(new Slide()
                .withTitle(R.string.intro_title_3)
                .withDescription(R.string.intro_description_3)
                .withColorResource(R.color.intro3)
                .withImage(R.drawable.intro3));

        result.add(new Slide()
                .withTitle(R.string.intro_title_4)
                .withDescription(R.string.intro_description_4)
                .withColorResource(R.color.intro4)
                .withImage(R.drawable.intro4));

        result.add(new Slide()
                .withTitle(R.string.intro_title_5)
                .withDescription(R.string.intro_description_5)
                .withColorResource(R.color.intro5)
                .withImage(R.drawable.intro5));

        result.add(new Slide()
                .withTitle(R.string.intro_title_6)
                .withDescription(R.string.intro_description_6)
                .withColorResource(R.color.intro6)
                .withImage(R.drawable.intro6));
        return result;

    }

    private void showIntro() {
        // "firstrun" defaults to true and is cleared before the intro starts, so the intro appears
        // only once even if it is left part way.
        if (Utils.getSharedPreferences(this).getBoolean("firstrun", true)) {
            Utils.setSharedPreferences(this, "firstrun", false);
            new IntroductionBuilder(this).withSlides(generateSlides()).introduceMyself();
        }
    }

//############### END INIT INTRO MESSAGES ##########################

//#################### INIT MAIN VIEWS ##############################

    private void initViews() {
        chatListView = (ListView) findViewById(R.id.chat);
        chatView = (ChatView) findViewById(R.id.chat_view);
        switchStartStop = (SwitchCompat) findViewById(R.id.switchStartStop);
        bgLayout = (RelativeLayout) findViewById(R.id.bgLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toLangSpinner = (AppCompatSpinner) findViewById(R.id.spinnerToLang);
        // Saves the language code at the chosen position as "tolang"; the application context is
        // used because the view passed in can be null.
        toLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Context context = getApplicationContext();
                Utils.setSharedPreferences(context, "tolang", toLangs.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fromLangSpinner = (AppCompatSpinner) findViewById(R.id.spinnerFromLang);
        fromLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Skips the save when there is no view or no valid position, so "fromlang" keeps
                // its last value.
                if (view != null && position != -1){
                    Utils.setSharedPreferences(view.getContext(), "fromlang", fromLangs.get(position));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        changeLangButton = (AppCompatImageButton) findViewById(R.id.changeLangButton);
        changeLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.swapLanguages changes the saved languages; updateLangSpinners then
                // re-reads them so both spinners show the swapped pair.
                Utils.swapLanguages(v.getContext());
                updateLangSpinners();
            }
        });

    }

//############### END INIT MAIN VIEWS ##########################

//#################### ON CREATE ACTIVITY ############################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initViews();

        // With readAgain false, the defaults from pref_general and pref_language are written only
        // if they have not been applied before, so existing user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        PreferenceManager.setDefaultValues(this, R.xml.pref_language, false);

        createDrawerLeft();
        initHistoryContols();
        // Fills toLangs and fromLangs, which the spinner listeners and updateLangSpinners index
        // into.
        loadToAndFromLangs();

        // The initial colour is set directly from the service state, without the animation used by
        // the switch.
        if (Utils.isMyServiceRunning(this, ServiceTranslate.class)) {
            bgLayout.setBackgroundColor(getResources().getColor(R.color.bgRunnedColor));
        } else {
            bgLayout.setBackgroundColor(getResources().getColor(R.color.bgStoppedColor));
        }

        // onResume calls setChecked with the real service state, which can fire this listener; the
        // guards then change nothing but the label. For example, checked with the service already
        // running skips the start branch, and unchecked with it stopped only sets the start text.
        switchStartStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!Utils.isMyServiceRunning(MainActivity.this, ServiceTranslate.class)) {
                        // Fades the background over 500 ms from the stopped to the running colour,
                        // then starts the service; firstRunBubble is set so the next onPause shows
                        // no bubble.
                        Utils.AnimateRelativeLayoutBackground(getResources().getColor(R.color.bgStoppedColor), getResources().getColor(R.color.bgRunnedColor), 500, bgLayout);
                        switchStartStop.setText(R.string.stop_service);
                        StartService();
                        firstRunBubble = true;
                    }
                } else if (Utils.isMyServiceRunning(MainActivity.this, ServiceTranslate.class)) {
                    // Reverse fade over 500 ms, then the service is stopped; this branch runs only
                    // when the service is actually running.
                    Utils.AnimateRelativeLayoutBackground(getResources().getColor(R.color.bgRunnedColor), getResources().getColor(R.color.bgStoppedColor), 500, bgLayout);
                    StopService();
                    switchStartStop.setText(R.string.start_service);

                } else {
                    switchStartStop.setText(R.string.start_service);
                }

            }
        });

        showIntro();

        Utils.showAds(this);

    }
//############# END ON CREATE ACTIVITY ###############################

//#################### ON RESUME ACTIVITY ############################

    public void ratingHandle()
    {
        // RateThisApp.onStart records this launch, and showRateDialogIfNeeded shows the rating
        // dialog only once the library's launch and time conditions are met.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onResume()
    {

        // The bubble is hidden while this screen is visible; onPause may show it again.
        Utils.hideBubble();

        // Syncs the switch with the real service state, which also fires its listener; the label
        // and background are then set from the same check.
        switchStartStop.setChecked(Utils.isMyServiceRunning(this, ServiceTranslate.class));
        if (Utils.isMyServiceRunning(this, ServiceTranslate.class)) {
            switchStartStop.setText(R.string.stop_service);
        } else {
            switchStartStop.setText(R.string.start_service);
        }

        if (Utils.isMyServiceRunning(this, ServiceTranslate.class)) {
            bgLayout.setBackgroundColor(getResources().getColor(R.color.bgRunnedColor));
            switchStartStop.setText(R.string.stop_service);
        } else {
            bgLayout.setBackgroundColor(getResources().getColor(R.color.bgStoppedColor));
            switchStartStop.setText(R.string.start_service);
        }


        // The chat is cleared and rebuilt from the database on every resume. Each history item
        // adds two messages with its id and timestamp 0: the original text as SENT, then the
        // translation as RECEIVED.
        chatView.deleteAllMessages();

        for (HistoryItem item : db.getAllItems()){

            Utils.Log("item.get_id() = " + item.get_id());
            Utils.Log("item.get_original_text() = " + item.get_original_text());
            Utils.Log("item.get_translated_text() = " + item.get_translated_text());

            chatView.sendMessage(new ChatMessage(item.get_id(), item.get_original_text(), 0L, ChatMessage.Status.SENT));
            chatView.sendMessage(new ChatMessage(item.get_id(), item.get_translated_text(), 0L, ChatMessage.Status.RECEIVED));
        }

        // "1" gives a light chat background and "2" a dark one; any other value leaves the
        // background as it was.
        String bg_preference = Utils.getSharedPreferences(this).getString("chat_background", "1");

        switch (bg_preference){
            case "1":
                chatListView.setBackgroundResource(R.color.chatBGlight);
                break;
            case "2":
                chatListView.setBackgroundResource(R.color.chatBGdark);
        }

        updateLangSpinners();
        ratingHandle();

        super.onResume();
    }

    private void updateLangSpinners() {
        // With nothing saved, the target language is the device locale's language code and the
        // source is "auto"; indexOf turns each code into a spinner position.
        final String toLang = Utils.getSharedPreferences(this).getString("tolang", Locale.getDefault().getLanguage());
        final String fromLang = Utils.getSharedPreferences(this).getString("fromlang", "auto");

        int toIndex = toLangs.indexOf(toLang);
        int fromIndex = fromLangs.indexOf(fromLang);
        toLangSpinner.setSelection(toIndex);
        fromLangSpinner.setSelection(fromIndex);
    }

//############### END ON RESUME ACTIVITY ###############################

//#################### ON PAUSE ACTIVITY ############################
    @Override
    protected void onPause()
    {

        // The bubble appears on pause only when the service runs, the "swapbutton" preference is
        // on, ServiceTranslate.pauseCopy is false and firstRunBubble is false.
        if (Utils.isMyServiceRunning(MainActivity.this, ServiceTranslate.class))
        {
            if (Utils.getSharedPreferences(this).getBoolean("swapbutton", false)){
                if (!ServiceTranslate.pauseCopy) {
                    if (!firstRunBubble)
                        Utils.showBubble(this);
                }

            }
        }

        Utils.Log("MainActivity onPause()");

        // Cleared after the check, so only the first pause after launch or after switching the
        // service on is skipped.
        firstRunBubble = false;
        super.onPause();
    }
//############### END ON PAUSE ACTIVITY ###############################

//#################### ACTIVITY MENU ############################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    private void clearHistory(){
        Utils.Log("clearHistory() runned");
        // One listener serves both dialog buttons; only BUTTON_POSITIVE acts, so Cancel just
        // closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    // Both the visible messages and every stored row are removed, so a later
                    // onResume rebuilds an empty chat.
                    chatView.deleteAllMessages();
                    db.deleteAll();
                    Toast.makeText(getApplicationContext(), R.string.history_cleared_success, Toast.LENGTH_SHORT).show();
                    break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_all_history)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // The clear-history item opens the confirmation dialog; the superclass still gets
            // every item.
            if (item.getItemId() == R.id.itemClearHistory){
                clearHistory();
            }

        return super.onOptionsItemSelected(item);
    }

//############### END CREATE ACTIVITY MENU ##################################

//#################### OTHER METHODS ############################

    public void StartService() {
        // Starts ServiceTranslate with an explicit intent; the switch listener calls this only
        // when the service is not already running.
        startService(new Intent(this, ServiceTranslate.class));

    }

    public void StopService() {
        // Stops ServiceTranslate; onResume and the switch later read the new state through
        // Utils.isMyServiceRunning.
        stopService(new Intent(this, ServiceTranslate.class));
    }

//############### END OTHER METHODS #######################################
}
