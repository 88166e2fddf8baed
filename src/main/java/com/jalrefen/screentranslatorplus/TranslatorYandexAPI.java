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
    if (fromlang.equals("auto")) {
      finalLangFrom = "";
    } else {
      finalLangFrom = fromlang;
    }

    try {
      String translatedURL;

      if (finalLangFrom.equals("")) {
        translatedURL = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=YOUR_YANDEX_API_KEY"
            + "&lang=" + tolang + "&text=" + URLEncoder.encode(text, "UTF-8");
      } else {

        translatedURL = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=YOUR_YANDEX_API_KEY"
            + "&lang=" + finalLangFrom + "-" + tolang + "&text=" + URLEncoder.encode(text,
            "UTF-8");
      }

      int max_attempts = 5;

      int readTimeout = Integer.parseInt(Utils.getSharedPreferences(context).getString("readTimeout", "1000"));
      int connectTimeout = readTimeout;

      for (int i = 1; i <= max_attempts; i++) {
        Utils.Log("Download yandex attempt #" + String.valueOf(i));

        responseYandex = Utils.downloadHTTP(translatedURL, connectTimeout, readTimeout);

        if (responseYandex.length() > 0) {
          break;
        } else {
          if (i == max_attempts) {

            Utils.showMessageNotification(text,
                context.getString(R.string.fail_translate),
                text,
                context);

            // Reset the remembered clipboard text
            ServiceTranslate.previousCopiedText = Utils.randomString();
            return "";
          }
        }
      }

      JSONObject jsonRootObject = new JSONObject(responseYandex);
      responseYandex = jsonRootObject.getString("text");
      // remove leading and trailing characters
      responseYandex = responseYandex.substring(2, responseYandex.length() - 2);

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
