/*
 * Back button handler: steps back to the last directory in the browser's history and reopens the
 * dialog there, or closes the dialog when the history is empty.
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;

import java.io.File;

class BackClickListener implements DialogInterface.OnClickListener
{
	final FileBrowserDialog dialog;

	BackClickListener( FileBrowserDialog owner )
	{
		dialog = owner;
	}

	public void onClick( DialogInterface aDialog, int id )
	{
		File dir = dialog.popHistory();
		if ( dir == null )
		{
			aDialog.cancel();
			aDialog.dismiss();
		}
		else
		{
			// Saves the typed name first so the rebuilt dialog can show it again.
			dialog.readFileName();
			dialog.loadDirectory( dir );

			aDialog.dismiss();
			dialog.showDialog();
		}
	}
}
