/*
 * Callback for TPI18nTaskFetch: onDictionaryLoaded gets the cached map, and onResult gets the
 * final map, that dictionary's creation timestamp and a status.
 */
package cr.legend.internal.localization.i18n.interfaces;

import cr.legend.internal.localization.i18n.models.TPI18nResult;

import java.util.HashMap;

/**
 * @hide
 */
public interface TPI18nResultCallback<T extends TPI18nResult> {
    void onResult(long expirationDate, HashMap<String, String> resultDictionary, T result);
    void onDictionaryLoaded(HashMap<String, String> resultDictionary);
}
