/*
 * Shows a translation in a full-width window at the bottom of the screen, styled dark or light by
 * the "messagebox_style" preference. The translation comes from the "text" extra and the source
 * from "originaltext"; tapping the text or its layout switches between them. The copy button
 * copies whichever text is showing, and the close button finishes the activity. Text size is set
 * from "font_size" on every resume.
 */
package com.jalrefen.screentranslatorplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageActivity extends AppCompatActivity {
    AppCompatImageButton btnCopy;
    AppCompatImageButton btnClose;
    TextView textViewMessageText;

    String originalText = "";
    String translatedText = "";
    boolean showOriginal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Window attributes are set before the content: bottom and horizontal centre, no offset,
        // full width. The flags field is assigned, not combined, so FLAG_LAYOUT_ATTACHED_IN_DECOR
        // is the only flag left.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;

        // Inflated with no parent; setContentView later attaches it using the window parameters
        // above.
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.activity_message, null);

        // Unset means "2", the light style; values other than "1" and "2" set no theme and no icon
        // colours.
        final String messagebox_style = Utils.getSharedPreferences(this).getString("messagebox_style", "2");

       if (messagebox_style.equals("1")){
           // setTheme is called before super.onCreate so the chosen style is in place when the
           // window is set up.
           setTheme(R.style.MessageBoxDark);
       } else if (messagebox_style.equals("2")){
           setTheme(R.style.MessageBoxLight);
       }

        super.onCreate(savedInstanceState);

        setContentView(ll, lp);

        btnCopy = (AppCompatImageButton) findViewById(R.id.buttonMessageCopy);
        btnClose = (AppCompatImageButton) findViewById(R.id.buttonMessageClose);
        textViewMessageText = (TextView) findViewById(R.id.textViewMessage);

        // Icons and text colour are picked to match the style chosen above: white text for dark,
        // black for light.
        if (messagebox_style.equals("1")){
            btnClose.setImageResource(R.drawable.ic_close_dark);
            btnCopy.setImageResource(R.drawable.ic_copy_dark);
            textViewMessageText.setTextColor(Color.WHITE);
        } else if (messagebox_style.equals("2")){
            btnClose.setImageResource(R.drawable.ic_close_light);
            btnCopy.setImageResource(R.drawable.ic_copy_light);
            textViewMessageText.setTextColor(Color.BLACK);
        }

        Intent intent = getIntent();

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently displayed, which is the original after an odd number
                // of taps and the translation otherwise.
                Utils.copyMessageToClipboard(v.getContext(), textViewMessageText.getText().toString());
                Utils.showMessage(getString(R.string.copied), "", v.getContext(), Utils.FLAG_MESSAGE_TOAST);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // showOriginal false means the translation is on screen, so a tap shows the original and
        // flips the flag. Newlines become <br> because Html.fromHtml treats a plain newline as
        // white space; "a\nb" becomes "a<br>b" and shows as two lines.
        View.OnClickListener changeTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showOriginal) {
                    textViewMessageText.setText(Html.fromHtml(originalText.replaceAll("\n", "<br>")));
                } else {
                    textViewMessageText.setText(Html.fromHtml(translatedText.replaceAll("\n", "<br>")));
                }

                showOriginal = !showOriginal;
            }
        };

        textViewMessageText.setOnClickListener(changeTextClickListener);

        LinearLayout messageBoxLayout = (LinearLayout) findViewById(R.id.layoutMessageBox);
        messageBoxLayout.setOnClickListener(changeTextClickListener);

        // Missing extras leave the fields as empty strings, so the view then shows nothing.
        if (intent.hasExtra("originaltext")) {
            originalText = intent.getStringExtra("originaltext");
        }

        if (intent.hasExtra("text")) {
            translatedText = intent.getStringExtra("text");
        }


            // The translation is shown first, which matches showOriginal starting as false.
            textViewMessageText.setText(Html.fromHtml(translatedText.replaceAll("\n", "<br>")));


        // Slide-in and slide-out animations for this activity's window.
        overridePendingTransition(R.anim.bottom_up,R.anim.bottom_down);

    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView txt = (TextView) findViewById(R.id.textViewMessage);
        // Maps "1" to "5" onto 12, 14, 18, 22 and 36 sp; unset means "3" (18 sp), and unknown
        // values keep the layout's size. It runs on each resume, so a changed setting applies when
        // the screen returns.
        switch(Utils.getSharedPreferences(this).getString("font_size", "3")){
            case "5":
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                break;
            case "4":
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            case "3":
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case "2":
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case "1":
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            default:
                break;
        }
    }
}
