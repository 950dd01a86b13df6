/*
 * Small untitled, non-cancelable, transparent window at the bottom of the screen that holds three
 * buttons from kbdbuttonsdlg. It sets no click handlers. SearchDialog passes the raw screen
 * coordinates of its own touches to the isOver methods to learn whether cancel, left or right was
 * hit. It asks for the soft keyboard to be visible and does not dim the windows behind it.
 */
package net.galrevik.selvorix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import selvorix.galrevik.net.R;

class KeyboardButtonsDialog extends Dialog
{
	Button cancelButton, leftButton, rightButton;
	final SelvoRix owner;

	public KeyboardButtonsDialog( SelvoRix root, Context context )
	{
		super( context );
		owner = root;

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setCanceledOnTouchOutside( false );
		setCancelable( false );
		setTitle( null );

		setContentView( getLayoutInflater().inflate( R.layout.kbdbuttonsdlg, null ) );

		Window w = getWindow();
		w.setLayout( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
		w.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		w.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		w.setGravity( Gravity.BOTTOM );
		w.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		cancelButton = (Button)findViewById( R.id.btn_cancel );
		leftButton = (Button)findViewById( R.id.btn_left );
		rightButton = (Button)findViewById( R.id.btn_right );
	}

	/**
	 * Screen-space test with inclusive edges: a 100x40 button at (20,600) accepts x from 20 to 120
	 * and y from 600 to 640.
	 */
	private boolean isInside( Button button, float x, float y )
	{
		int loc[] = { 0, 0 };
		button.getLocationOnScreen( loc );
		return x >= loc[0] && x <= loc[0] + button.getWidth() && y >= loc[1] && y <= loc[1] + button.getHeight();
	}

	public boolean isOverCancel( float x, float y )
	{
		return isInside( cancelButton, x, y );
	}

	public boolean isOverLeft( float x, float y )
	{
		return isInside( leftButton, x, y );
	}

	public boolean isOverRight( float x, float y )
	{
		return isInside( rightButton, x, y );
	}
}
