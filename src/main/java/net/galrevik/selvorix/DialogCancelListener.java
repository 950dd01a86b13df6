/*
 * Runs whenever the browser dialog is cancelled: it dismisses the dialog and calls the browser's
 * onCancel hook.
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final FileBrowserDialog dialog;

	DialogCancelListener( FileBrowserDialog owner )
	{
		dialog = owner;
	}

	public void onCancel( DialogInterface aDialog )
	{
		aDialog.dismiss();
		dialog.onCancel();
	}
}
