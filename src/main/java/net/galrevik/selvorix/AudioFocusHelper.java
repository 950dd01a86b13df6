/*
 * Serves as the listener given to the audio focus requests, and keeps the context it was built
 * with for callers.
 */
package net.galrevik.selvorix;

import android.content.Context;
import android.media.AudioManager;

class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	Context context;
	
	public AudioFocusHelper(Context ctx) {
		context = ctx;
	}
	
	public Context getContext() {
		return context;
	}
	
	// focus changes are ignored
	@Override
	public void onAudioFocusChange(int focusChange)
	{
	    switch (focusChange)
	    {
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            break;
		}
	}	
}
