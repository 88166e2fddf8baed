/*
 * Holds one history entry as three strings: a uuid, the original text and the translated text.
 * HistoryDatabaseHandler builds these from rows and reads them back to fill columns.
 */
package com.jalrefen.screentranslatorplus;

public class HistoryItem {

    private String _id;
    private String _original_text;
    private String _translated_text;

    public HistoryItem(String id, String original_text, String translated_text) {
        this._id = id;
        this._original_text = original_text;
        this._translated_text = translated_text;
    }

    /**
     * Leaves the id null and is private, so only code inside this class can create an entry
     * without a key.
     */
    private HistoryItem(String original_text, String translated_text) {
        this._original_text = original_text;
        this._translated_text = translated_text;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_original_text() {
        return _original_text;
    }

    public void set_original_text(String _original_text) {
        this._original_text = _original_text;
    }

    public String get_translated_text() {
        return _translated_text;
    }

    public void set_translated_text(String _translated_text) {
        this._translated_text = _translated_text;
    }
}
