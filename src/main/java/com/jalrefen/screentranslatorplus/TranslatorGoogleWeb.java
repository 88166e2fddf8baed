/*
 * Calls a Google web translation endpoint, which the "google_web_url" preference can override, and
 * joins the translated sentences of its JSON answer, returning "" on any failure.
 */
package com.jalrefen.screentranslatorplus;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class TranslatorGoogleWeb {
  private Context context;

  public TranslatorGoogleWeb(Context context) {
    this.context = context;
  }

  // Translate text with Google's web translator; "auto" detects the language
  public String translate(String text, String fromlang, String tolang) {
    Utils.Log("Google translating");
    String address = Utils.getSharedPreferences(context).getString("google_web_url", "https://translate.googleapis.com/translate_a/single");
    try {
      // Only the text is URL-encoded; the language codes go in as stored, with "auto" passed
      // through unchanged.
      String translatedURL = address + "?client=gtx&dt=t&sl=" + fromlang + "&tl=" + tolang
          + "&q=" + URLEncoder.encode(text, "UTF-8");
      String response = Utils.downloadTranslation(context, translatedURL, text);
      if (response.isEmpty()) {
        return "";
      }
      // The answer's first array holds one [translation, original, ...] array a sentence
      JSONArray sentences = ((JSONArray) new JSONTokener(response).nextValue()).getJSONArray(0);
      StringBuilder translated = new StringBuilder();
      for (int i = 0; i < sentences.length(); i++) {
        translated.append(sentences.getJSONArray(i).getString(0));
      }
      return translated.toString();
    } catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
      e.printStackTrace();
    }
    return "";
  }
}
