// Stand-in for the four translation web services (Yandex API, Microsoft API, Google web, SDL web),
// which no machine here reaches: one small HTTP server on 127.0.0.1 that answers each service's
// request in its answer form, translating word by word from a short word list; unknown words pass.
package stubs;

import android.content.Context;

import com.jalrefen.screentranslatorplus.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslationServer {
    // English words and their translations: ru, de, es, fr
    private static final String[][] WORDS = {
            {"hello", "привет", "hallo", "hola", "bonjour"},
            {"world", "мир", "welt", "mundo", "monde"},
            {"good", "хороший", "gut", "bueno", "bon"},
            {"morning", "утро", "morgen", "mañana", "matin"},
            {"cat", "кот", "katze", "gato", "chat"},
            {"friend", "друг", "freund", "amigo", "ami"},
    };
    private static final List<String> LANGS = Arrays.asList("en", "ru", "de", "es", "fr");

    private final HttpServer server;

    // Translates word by word; an empty or "auto" source language is told by the alphabet
    public static String translate(String text, String from, String to) {
        if (from == null || from.isEmpty() || from.equals("auto") || from.equals("detect")) {
            from = text.matches(".*\\p{IsCyrillic}.*") ? "ru" : "en";
        }
        // A code outside these five gives -1, which leaves every word unchanged. Unlike the real
        // services, this translates only the six listed words, and only among en, ru, de, es and
        // fr.
        int fromColumn = LANGS.indexOf(from), toColumn = LANGS.indexOf(to);
        StringBuilder result = new StringBuilder();
        for (String word : text.split("(?<=\\s)|(?=\\s)")) {
            String translated = word;
            for (String[] row : WORDS) {
                if (fromColumn >= 0 && toColumn >= 0 && row[fromColumn].equalsIgnoreCase(word)) translated = row[toColumn];
            }
            result.append(translated);
        }
        return result.toString();
    }

    public TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath(), answer;
                if (path.equals("/yandex")) {
                    String[] lang = query.get("lang").split("-");
                    String from = lang.length == 2 ? lang[0] : "", to = lang[lang.length - 1];
                    answer = "{\"code\":200,\"lang\":\"" + from + "-" + to + "\",\"text\":["
                            + JSONObject.quote(translate(query.get("text"), from, to)) + "]}";
                } else if (path.equals("/microsoft")) {
                    answer = JSONObject.quote(translate(query.get("text"), query.get("from"), query.get("to")));
                } else if (path.equals("/google")) {
                    answer = "[[[" + JSONObject.quote(translate(query.get("q"), query.get("sl"), query.get("tl")))
                            + "," + JSONObject.quote(query.get("q")) + ",null,null,1]],null,\"" + query.get("sl") + "\"]";
                } else if (path.equals("/sdl")) {
                    answer = "{\"translation\":" + JSONObject.quote(translate(query.get("text"),
                            twoLetters(query.get("from")), twoLetters(query.get("to")))) + "}";
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    private static String twoLetters(String threeLetters) {
        for (String language : Locale.getISOLanguages()) {
            if (new Locale(language).getISO3Language().equals(threeLetters)) return language;
        }
        return threeLetters;
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length == 2 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return query;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Points the app's engines at this server
    public void pointAppAt(Context context) {
        Utils.setSharedPreferences(context, "yandex_api_url", address() + "/yandex");
        Utils.setSharedPreferences(context, "microsoft_api_url", address() + "/microsoft");
        Utils.setSharedPreferences(context, "google_web_url", address() + "/google");
        Utils.setSharedPreferences(context, "sdl_web_url", address() + "/sdl");
    }

    public void stop() {
        server.stop(0);
    }
}
