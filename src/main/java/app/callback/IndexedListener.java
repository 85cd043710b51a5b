/*
 * Callback that receives an int together with a UtilityData item.
 */
package app.callback;

import app.device.UtilityData;

public interface IndexedListener {
    void onIndexedItem(int i, UtilityData item);
}
