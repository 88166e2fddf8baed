/*
 * Builds a translation request for a configurable endpoint, fetches it through
 * Utils.downloadTranslation (which retries and notifies on failure) and extracts the translated
 * text from the JSON reply. The source language "auto" is dropped, so only the target language is
 * sent. Caught exceptions are printed, and the current value of responseYandex is returned.
 */
package com.jalrefen.screentranslatorplus;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslatorYandexAPI {
  private Context context;

  public TranslatorYandexAPI(Context context) {
    this.context = context;
  }

  // Translate text with Yandex API
  public String translate(String text, String fromlang, String tolang) {
    Utils.Log("Yandex translating");
    String responseYandex = "";

    String finalLangFrom;
    // "auto" becomes "", so the request below sends only the target, e.g. lang=en; otherwise it
    // sends a pair such as lang=de-en.
    if (fromlang.equals("auto")) {
      finalLangFrom = "";
    } else {
      finalLangFrom = fromlang;
    }

    try {
      String translatedURL;
      String address = Utils.getSharedPreferences(context).getString("yandex_api_url", "https://translate.yandex.net/api/v1.5/tr.json/translate");

      if (finalLangFrom.equals("")) {
        translatedURL = address + "?key=YOUR_YANDEX_API_KEY"
            + "&lang=" + tolang + "&text=" + URLEncoder.encode(text, "UTF-8");
      } else {

        translatedURL = address + "?key=YOUR_YANDEX_API_KEY"
            + "&lang=" + finalLangFrom + "-" + tolang + "&text=" + URLEncoder.encode(text,
            "UTF-8");
      }

      responseYandex = Utils.downloadTranslation(context, translatedURL, text);
      // Empty means every download attempt failed, and the user has already been notified.
      if (responseYandex.isEmpty()) {
        return "";
      }

      JSONObject jsonRootObject = new JSONObject(responseYandex);
      // getString yields the JSON text of the field; for ["Hallo"] the substring below strips the
      // leading [" and trailing "] and leaves Hallo.
      responseYandex = jsonRootObject.getString("text");
      // remove leading and trailing characters
      responseYandex = responseYandex.substring(2, responseYandex.length() - 2);

      // The pattern matches a literal backslash followed by n left in the text and turns it into a
      // real line break.
      responseYandex = responseYandex.replaceAll("\\\\n", System.getProperty("line.separator"));

      Utils.Log(responseYandex);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Utils.Log("translateYandexAPI");
    return responseYandex;
  }
}
