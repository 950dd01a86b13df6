/*
 * Reads the system clipboard as plain text.
 */
package net.galrevik.selvorix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class ClipboardHelper
{
    /**
     * The text of the clipboard's first item, or null when there is none.
     */
    static String readText(Context context)
    {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service gives null instead of an exception.
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip == null || clip.getItemCount() == 0) return null;
        // coerceToText also turns an item that holds a URI or intent instead of text into a
        // string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }
}
