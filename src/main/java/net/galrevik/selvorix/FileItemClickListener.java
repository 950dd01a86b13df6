/*
 * Handles a tap on a list row. It resolves the row text to a name; a directory is entered with
 * history pushed and the dialog rebuilt. A file fills the name field in save mode, or closes the
 * dialog and calls onFileChosen in open mode.
 */
package net.galrevik.selvorix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener
{
	private final ListView listView;
	final FileBrowserDialog dialog;

	FileItemClickListener( FileBrowserDialog owner, ListView destination )
	{
		dialog = owner;
		listView = destination;
	}

	public void onItemClick( AdapterView<?> parent, View v, int position, long id )
	{
		AlertDialog aDialog = (AlertDialog)parent.getTag();

		String path = dialog.resolveEntry( (String)listView.getItemAtPosition( position ) );
		// ".." at a root's top goes to "/", the drive selector, and elsewhere to the parent. Other
		// names resolve inside currentDir; for example, a root name picked at "/" gives "/sdcard".
		File dir = path.equals( ".." ) ? ( ( dialog.rootIndex( dialog.currentDir.getAbsolutePath() ) > 0 ) ? new File( "/" ) : dialog.currentDir.getParentFile() ) : new File( dialog.currentDir, path );

		if ( dir.isDirectory() )
		{
			dialog.pushHistory( dialog.currentDir );
			dialog.readFileName();
			dialog.loadDirectory( dir );

			aDialog.dismiss();
			dialog.showDialog();
		}
		else if ( dialog.fileName != null )
		{
			dialog.fileName = path;
			dialog.updateFileNameField();
		}
		else
		{
			aDialog.dismiss();
			dialog.onFileChosen( dir.toString() );
		}
	}
}
