/*
 * Calls a web translation endpoint set by the "sdl_web_url" preference, turning the stored
 * two-letter codes into three-letter ISO codes, and returns the "translation" field of its JSON
 * answer, or "" on failure.
 */
package com.jalrefen.screentranslatorplus;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslatorSDLWeb {
  private Context context;

  public TranslatorSDLWeb(Context context) {
    this.context = context;
  }

  // Translate text with SDL's web translator, which names languages by three letters; "detect" detects
  public String translate(String text, String fromlang, String tolang) {
    Utils.Log("SDL translating");
    String address = Utils.getSharedPreferences(context).getString("sdl_web_url", "https://lc-api.sdl.com/translate");
    try {
      // new Locale("en").getISO3Language() is "eng" and "ru" gives "rus"; "auto" becomes the
      // service's own "detect".
      String from = fromlang.equals("auto") ? "detect" : new Locale(fromlang).getISO3Language();
      String translatedURL = address + "?from=" + from + "&to=" + new Locale(tolang).getISO3Language()
          + "&text=" + URLEncoder.encode(text, "UTF-8");
      String response = Utils.downloadTranslation(context, translatedURL, text);
      if (response.isEmpty()) {
        return "";
      }
      // A missing "translation" field throws JSONException, which ends in "".
      return new JSONObject(response).getString("translation");
    } catch (UnsupportedEncodingException | JSONException e) {
      e.printStackTrace();
    }
    return "";
  }
}
