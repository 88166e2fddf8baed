/*
 * Calls a Microsoft Translator endpoint, which the "microsoft_api_url" preference can override,
 * and returns the JSON string it answers with, or "" on failure.
 */
package com.jalrefen.screentranslatorplus;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONTokener;

public class TranslatorMicrosoftAPI {
  private Context context;

  public TranslatorMicrosoftAPI(Context context) {
    this.context = context;
  }

  // Translate text with Microsoft Translator API; without "from" it detects the language
  public String translate(String text, String fromlang, String tolang) {
    Utils.Log("Microsoft translating");
    String address = Utils.getSharedPreferences(context).getString("microsoft_api_url", "https://api.microsofttranslator.com/V2/Ajax.svc/Translate");
    try {
      // The from parameter is left out for "auto"; e.g. "auto" to "ru" for "cat" ends in
      // ...&to=ru&text=cat, with no from.
      String translatedURL = address + "?appId=YOUR_MICROSOFT_APP_ID" + (fromlang.equals("auto") ? "" : "&from=" + fromlang)
          + "&to=" + tolang + "&text=" + URLEncoder.encode(text, "UTF-8");
      String response = Utils.downloadTranslation(context, translatedURL, text);
      if (response.isEmpty()) {
        return "";
      }
      // The answer is one JSON string
      return (String) new JSONTokener(response).nextValue();
    } catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
      e.printStackTrace();
    }
    return "";
  }
}
