/*
 * Text field for the search dialog. Input type and IME options come from helper classes, edits go
 * out through SearchTextWatcher and the IME action through SearchEditorActionListener. Back closes
 * the owner's search dialog.
 */
package net.galrevik.selvorix;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

class SearchEditText extends EditText
{
	/**
	 * Text before the latest edit, set by beforeTextChanged.
	 */
	String lastText = new String();
	final SelvoRix owner;

	public SearchEditText( SelvoRix root, Context context )
	{
		super( context );
		owner = root;

		setInputType( SystemHelper.getLayoutFlag() | InputType.TYPE_CLASS_TEXT );
		setImeOptions( ImeOptions.defaultOptions() );
		addTextChangedListener( new SearchTextWatcher( this ) );
		setOnEditorActionListener( new SearchEditorActionListener( this ) );
	}

	@Override
	public boolean onKeyPreIme( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK && owner.searchDialog != null )
			owner.searchDialog.dismiss();
		// Returns false so the key event keeps its normal handling.
		return false;
	}
}
