/*
 * Supplies the editor option flags for the app's text input, combined by bitwise OR.
 */
package net.galrevik.selvorix;

import android.view.inputmethod.EditorInfo;

class ImeOptions
{
    /**
     * A search action key, and no full-screen editor that would cover the map.
     */
    static int defaultOptions()
    {
        return EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    }
}
