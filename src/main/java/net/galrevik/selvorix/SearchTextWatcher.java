/*
 * Turns each edit into single-key events for owner.queueText. It trims the common prefix and
 * suffix of the old and new text, then sends one code-8 event per removed character from the
 * right, then one event per inserted character. Each event carries the text and cursor as they
 * stand after that key. Nothing is sent while cursorPos is negative.
 */
package net.galrevik.selvorix;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher
{
	final SearchEditText editText;

	SearchTextWatcher( SearchEditText owner )
	{
		editText = owner;
	}

	public void afterTextChanged( Editable editable )
	{
		if ( SelvoRix.cursorPos >= 0 )
		{
			SelvoRix.currentText = editable.toString();
			if ( !SelvoRix.currentText.equals( editText.lastText ) )
			{
				int newLength = SelvoRix.currentText.length();
				int oldLength = editText.lastText.length();
				int minLength = newLength < oldLength ? newLength : oldLength;
				CharSequence oldStr = editText.lastText.subSequence( 0, oldLength );
				String text;
				int i;

				// Example: "hello" to "help" has a prefix of 3 and no suffix, so it sends
				// ("hell",4,8), ("hel",3,8), then ("help",4,'p').
				for ( i = 0; i < minLength; ++i )
					if ( editable.charAt( i ) != oldStr.charAt( i ) )
						break;

				// The suffix trim stops at the prefix end, so a repeated letter is not counted
				// twice.
				for ( ; newLength > i && oldLength > i; --newLength, --oldLength )
					if ( editable.charAt( newLength - 1 ) != oldStr.charAt( oldLength - 1 ) )
						break;

				text = editText.lastText;
				for ( ; oldLength > i; --oldLength )
				{
					text = new StringBuilder().append( text.substring( 0, oldLength - 1 ) ).append( text.substring( oldLength ) ).toString();
					editText.owner.queueText( text, oldLength - 1, 8 ); // backspace
				}

				SelvoRix.cursorPos = newLength;
				for ( ; i < newLength; ++i )
				{
					char ch = editable.charAt( i );
					text = new StringBuilder().append( text.substring( 0, i ) ).append(ch ).append( text.substring( i ) ).toString();
					editText.owner.queueText( text, i + 1, (int)ch );
				}
			}
		}
	}

	public void beforeTextChanged( CharSequence cs, int i, int i1, int i2 )
	{
		// Snapshot taken before every change; afterTextChanged compares against it.
		editText.lastText = cs.toString();
	}

	public void onTextChanged( CharSequence cs, int i, int i1, int i2 )
	{}
}
