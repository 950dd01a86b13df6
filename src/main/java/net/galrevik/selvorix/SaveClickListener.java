/*
 * Save button handler. An empty name reopens the dialog with a toast. Otherwise it builds
 * currentDir/name and adds the extension unless the name already ends with it, ignoring case. For
 * example, "track" with ".plt" gives ".../track.plt", while "Track.PLT" is kept as is.
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Locale;

class SaveClickListener implements DialogInterface.OnClickListener
{
	final FileBrowserDialog dialog;

	SaveClickListener( FileBrowserDialog owner )
	{
		dialog = owner;
	}

	public void onClick( DialogInterface aDialog, int id )
	{
		dialog.readFileName();

		if ( dialog.fileName.isEmpty() )
		{
			aDialog.dismiss();

			Toast.makeText( dialog.owner, DeviceFlags.isRussianLocale() ? "Введите имя файла!" : "Enter filename!", Toast.LENGTH_LONG ).show();
			dialog.showDialog();
		}
		else
		{
			// cancel() sets off DialogCancelListener, so the onCancel hook also runs on a
			// successful save.
			aDialog.cancel();
			aDialog.dismiss();

			String path = dialog.currentDir.getAbsolutePath() + "/" + dialog.fileName;
			if ( dialog.extensionFilter != null && !dialog.fileName.toLowerCase( Locale.US ).endsWith( dialog.extensionFilter ))
				path += dialog.extensionFilter;

			dialog.onPathChosen( path );
		}
	}
}
