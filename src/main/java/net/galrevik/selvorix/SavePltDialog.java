/*
 * Save-mode browser that copies the file at savePath into the chosen directory under the chosen
 * name. It starts at initialPath, or at "/" when there are several roots, else at the single root.
 * The name field starts with savePath's last segment. On cancel, the current directory is kept in
 * SelvoRix.pltPath.
 */
package net.galrevik.selvorix;

class SavePltDialog extends FileBrowserDialog
{
	final SelvoRix owner2;
	String savePath;

	SavePltDialog( SelvoRix root, String initialPath, String path )
	{
		super( root );
		owner2 = root;
		savePath = path;

		if ( initialPath == null )
			initialPath = storageRoots.length > 1 ? "/" : "/" + storageRoots[0];
		open( true, initialPath, ".plt" );
		// Set after open(), which resets fileName to empty.
		fileName = savePath.substring( savePath.lastIndexOf( '/' ) + 1 );
	}

	void onCancel()
	{
		SelvoRix.pltPath = currentPath();
		super.onCancel();
	}

	@Override
	void onPathChosen( String path )
	{
		owner2.copyFileTo( savePath, currentPath(), path.substring( path.lastIndexOf( '/' ) + 1 ) );
	}
}
