/*
 * Serves as the focus-change listener passed to Api8Helper's request and abandon calls, holding a
 * context for callers, and ignores every focus change it receives.
 */
package net.galrevik.selvorix;

import android.content.Context;
import android.media.AudioManager;

class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener
{
    Context context;

    public AudioFocusHandler(Context context)
    {
        this.context = context;
    }

    public Context getContext() { return context; }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // focus changes are ignored
        switch (focusChange) {
            default:
                break;
        }
    }
}
