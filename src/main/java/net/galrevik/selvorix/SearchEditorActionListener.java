/*
 * On the IME action, sends native message 0x110 with 13, resets the shared text and cursor, clears
 * pending text and closes the search dialog. Returns true to consume the action.
 */
package net.galrevik.selvorix;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchEditText editText;

	SearchEditorActionListener( SearchEditText owner )
	{
		editText = owner;
	}

	public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
	{
		SelvoRix.OnNativeSystemMessage( 0x110, 13, 0, 0, 0, 0, 0, 0, 0 );
		SelvoRix.currentText = "";
		SelvoRix.cursorPos = 0;
		SelvoRix.clearPendingText();

		if ( editText.owner.searchDialog != null )
			editText.owner.searchDialog.dismiss();
		return true;
	}
}
