/*
 * Defines the operations on history items that are keyed by a string id, which
 * HistoryDatabaseHandler implements.
 */
package com.jalrefen.screentranslatorplus;

import java.util.List;

public interface IHistoryDatabaseHandler {
    void addItem(HistoryItem item);

    HistoryItem getItem(String id);

    List<HistoryItem> getAllItems();

    int updateItem(HistoryItem item);

    void deleteItem(HistoryItem item);

    void deleteAll();

    int getItemsCount();
}
