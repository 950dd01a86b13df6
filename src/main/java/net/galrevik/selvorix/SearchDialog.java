/*
 * Full-width text window at the bottom that hosts a SearchEditText and is paired with a
 * KeyboardButtonsDialog, which show() and dismiss() open and close together. Touches whose raw
 * coordinates fall on the companion's buttons are caught here and become owner.queueText calls on
 * SelvoRix.currentText: cancel sends code 3, and left or right moves the cursor by one. All other
 * touches go to normal dispatch. SelvoRix.cursorPos is shared with SearchTextWatcher.
 */
package net.galrevik.selvorix;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class SearchDialog extends Dialog
{
	SearchEditText searchEdit;
	KeyboardButtonsDialog keyboard;

	final SelvoRix owner;

	public SearchDialog( SelvoRix root, Context context, String text, int cursor )
	{
		super( context );
		owner = root;

		keyboard = new KeyboardButtonsDialog( owner, context );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setCanceledOnTouchOutside( true );
		setCancelable( true );
		setTitle( null );

		searchEdit = new SearchEditText( owner, context );
		setContentView( searchEdit );
		setTextAndCursor( text, cursor );

		Window w = getWindow();
		w.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
		w.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		w.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
		w.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		WindowManager.LayoutParams p = w.getAttributes();
		p.y = -500;
		w.setAttributes( p );
	}

	public void setCursor( int cursor )
	{
		SelvoRix.cursorPos = cursor;
		searchEdit.setSelection( cursor );
	}

	/**
	 * A cursorPos of -1 makes SearchTextWatcher ignore this programmatic setText; setCursor then
	 * restores a real position.
	 */
	public void setTextAndCursor( String text, int cursor )
	{
		SelvoRix.cursorPos = -1;
		searchEdit.setText( text, TextView.BufferType.EDITABLE );
		setCursor( cursor );
		SelvoRix.clearPendingText();
	}

	@Override
	public void dismiss()
	{
		keyboard.dismiss();
		super.dismiss();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event )
	{
		boolean result = true;
		float x = event.getRawX(), y = event.getRawY();

		// b keeps the cancel hit so ACTION_UP can tell cancel from left.
		boolean b = keyboard.isOverCancel( x, y );
		if ( b || keyboard.isOverLeft( x, y ) )
		{
			switch ( event.getAction() )
			{
				case MotionEvent.ACTION_UP:
					// Only ACTION_UP acts; other events over the buttons are consumed. Left is
					// ignored at position 0.
					if ( b )
						owner.queueText( SelvoRix.currentText, SelvoRix.cursorPos, 3 );
					else if ( SelvoRix.cursorPos > 0 )
						owner.queueText( SelvoRix.currentText, SelvoRix.cursorPos - 1, 1 );
					break;
			}
		}
		else
			if ( keyboard.isOverRight( x, y ) )
			{
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_UP:
						// Right is ignored at the end; with "abc" and the cursor at 3, nothing is
						// queued.
						if ( SelvoRix.cursorPos < SelvoRix.currentText.length() )
							owner.queueText( SelvoRix.currentText, SelvoRix.cursorPos + 1, 2 );
						break;
				}
			}
			else
				result = super.dispatchTouchEvent( event );

		return result;
	}

	@Override
	public void show()
	{
		keyboard.show();
		super.show();
		searchEdit.requestFocus();
	}
}
