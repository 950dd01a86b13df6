/*
 * Close button handler: it cancels before dismissing, so the DialogCancelListener set on the
 * builder runs and notifies the browser.
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final FileBrowserDialog dialog;

	CancelClickListener( FileBrowserDialog owner )
	{
		dialog = owner;
	}

	public void onClick( DialogInterface aDialog, int id )
	{
		aDialog.cancel();
		aDialog.dismiss();
	}
}
