/*
 * Drives a directory browser built from AlertDialogs. open() sets the extension filter, picks save
 * or open mode (an empty fileName means save, null means open) and loads the start directory.
 * loadDirectory() turns a directory into labels: "..", sorted bracketed subdirectories, then
 * sorted files. showDialog() builds a fresh AlertDialog from those labels every time it is called.
 * The listener classes change this object's state and call showDialog() again after each move,
 * with a history stack for Back. At "/", when storage roots are known, the list shows one size
 * line per root. Subclasses override onFileChosen, onPathChosen and onCancel.
 */
package net.galrevik.selvorix;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import selvorix.galrevik.net.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

class FileBrowserDialog
{
	/**
	 * Directory last loaded; it changes only when loadDirectory finds the directory exists.
	 */
	File currentDir;
	/**
	 * Row texts for the list adapter in showDialog.
	 */
	private String[] labels;
	/**
	 * Lower-cased in open(); SaveClickListener appends it to names that lack it.
	 */
	String extensionFilter;
	/**
	 * Content view of the dialog now shown; readFileName looks up the name field in it.
	 */
	View view;

	/**
	 * Stack of earlier directories, created in open(), so open() must run before any push or pop.
	 */
	private ArrayList history;

	final SelvoRix owner;

	/**
	 * Null in open mode; in save mode it holds the typed or picked name.
	 */
	protected String fileName;
	/**
	 * Root names are compared as "/" + root, so they carry no leading slash.
	 */
	protected String storageRoots[];

	public FileBrowserDialog( SelvoRix root )
	{
		owner = root;
		storageRoots = StorageHelper.getAppStorageRoots( owner );
	}

	String currentPath()
	{
		return currentDir.getAbsolutePath();
	}

	/**
	 * A missing directory is ignored, and currentDir and labels stay as they were.
	 */
	void loadDirectory( File dir )
	{
		if ( dir.exists() )
		{
			currentDir = dir;

			// transform directory file list into strings
			ArrayList<String> items = new ArrayList<String>();
			// Only the filesystem root has no parent; at "/" with known roots, the list holds just
			// the roots.
			if ( dir.getParentFile() != null )
				items.add( ".." );
			else if ( storageRoots != null && currentDir.getAbsolutePath().equals( "/" ) )
			{
				labels = new String[storageRoots.length]; // one label per storage root
				// describeEntry on a bare root name returns a "Card {#i}" line with its free and
				// total space.
				for ( int i = storageRoots.length; i-- != 0; )
					labels[i] = describeEntry( storageRoots[i] );
				return;
			}

			VisibleDirectoryFilter dirFilter = new VisibleDirectoryFilter( this );
			ExtensionFilter fileFilter = new ExtensionFilter( this );

			// Null listings, such as from an unreadable directory, are skipped.
			String[] list = dir.list( dirFilter );
			if ( list != null )
			{
				Arrays.sort( list );
				for ( String i : list )
					items.add( "[ " + i + " ]" );
			}
			list = dir.list( fileFilter );
			if ( list != null )
			{
				Arrays.sort( list );
				for ( String i : list )
					items.add( i );
			}
			labels = items.toArray( new String[0] );
		}
	}

	void pushHistory( File dir )
	{
		history.add( dir );
	}

	/**
	 * Returns and removes the most recent entry, or null when the stack is empty.
	 */
	File popHistory()
	{
		final int i = history.size() - 1;
		if ( i < 0 )
			return null;
		File dir = (File)history.get( i );
		history.remove( i );
		return dir;
	}

	/**
	 * Returns 1 + the index of the root whose "/" path equals path, else 0, so > 0 means the top
	 * of a root. Example: roots {"sdcard","ext"} and "/ext" give 2.
	 */
	int rootIndex( String path )
	{
		if ( storageRoots != null )
			for ( int i = 0; i < storageRoots.length; ++i )
				if ( path.equals( "/" + storageRoots[i] ))
					return i + 1;
		return 0;
	}

	/**
	 * A path under root i becomes "{#i}" plus the rest. With root "sdcard", "/sdcard/Music"
	 * becomes "{#0}/Music". A bare root name becomes a size line in GB once the total reaches 1000
	 * MB. For example, 32e9 bytes gives 32000 MB, shown as 32.0 GB.
	 */
	String describeEntry( String str )
	{
		if ( storageRoots != null )
			for ( int i = 0; i < storageRoots.length; ++i )
			{
				if ( str.startsWith( "/" + storageRoots[i] ) )
					return "{#" + i + "}" + str.substring( storageRoots[i].length() + 1 );
				else if ( str.equals( storageRoots[i] ) )
				{
					double total = StorageSpace.getTotalBytes( "/" + storageRoots[i] ) / 1e6;
					double free =  StorageSpace.getFreeBytes( "/" + storageRoots[i] ) / 1e6;
					return total >= 1000 ?
							String.format( Locale.US, "Card {#%d}   %.1f / %.1f GB", i, free / 1e3, total / 1e3 ) :
							String.format( Locale.US, "Card {#%d}   %.1f / %.1f MB", i, free,       total );
				}
			}
		return str;
	}

	/**
	 * Reverses describeEntry for list rows. A row with "{#n}", where n is a valid index, maps back
	 * to root name n; for example, "Card {#1} ..." gives storageRoots[1]. Directory rows lose
	 * their "[ " and " ]".
	 */
	String resolveEntry( String str )
	{
		if ( storageRoots != null )
		{
			int i = str.indexOf( "{#" ); // "(...) + {#xxx}/folder"
			if ( i >= 0 )
				if ( str.indexOf( '}', i + 2 ) > i + 2 )
				{
					i = Integer.parseInt( str.substring( i + 2, str.indexOf( '}', i + 2 ) ) );
					if ( i >= 0 && i < storageRoots.length )
						return storageRoots[i];
				}
		}

		if ( str.startsWith( "[ " ) && str.endsWith( " ]" ) ) // remove leading "[ " and trailing " ]" of directory entries
			str = str.substring( 2, str.length() - 2 );
		return str;
	}

	/**
	 * Hooks for subclasses; they do nothing here.
	 */
	void onFileChosen( String path )
	{}

	void onPathChosen( String path )
	{}

	void onCancel()
	{}

	public void open( boolean saveDialog, String initialPath, String extension )
	{
		extensionFilter = extension != null ? extension.toLowerCase( Locale.US ) : null;
		fileName = ( saveDialog ) ? new String() : null;
		loadDirectory( new File( initialPath ) );
		history = new ArrayList();
	}

	/**
	 * Skipped at "/", where showDialog uses the open layout.
	 */
	protected void readFileName()
	{
		if ( fileName != null && !currentDir.getAbsolutePath().equals( "/" ))
		{
			EditText e = (EditText)view.findViewById( R.id.editFileName );
			if ( e != null )
				fileName = e.getText().toString();
		}
	}

	/**
	 * An empty name shows a localized hint; otherwise the field is filled with the name.
	 */
	protected void updateFileNameField()
	{
		if ( fileName != null && !currentDir.getAbsolutePath().equals( "/" ))
		{
			EditText e = (EditText)view.findViewById( R.id.editFileName );
			if ( e != null )
			{
				if ( fileName.isEmpty() )
					e.setHint( DeviceFlags.isRussianLocale() ? "Введите имя файла" : "Enter filename here" );
				else
					e.setText( fileName );
			}
		}
	}

	/**
	 * Save button appears only in save mode and away from the drive selector. Must run after
	 * open(), since currentDir and labels must be set.
	 */
	public void showDialog()
	{
		final boolean driveSelectorDialog = currentDir.getAbsolutePath().equals( "/" );

		AlertDialog.Builder builder = new AlertDialog.Builder( owner );
		builder.setTitle( driveSelectorDialog ? DeviceFlags.isRussianLocale() ? "Выбор SD карты" : "Select SD-card" : describeEntry( currentDir.getAbsolutePath() ) );
		if ( fileName != null && !driveSelectorDialog )
			builder.setPositiveButton( DeviceFlags.isRussianLocale() ? "Сохранить" : "Save", new SaveClickListener( this ) );

		builder.setNeutralButton( DeviceFlags.isRussianLocale() ? "Назад" : "Back", new BackClickListener( this ) );
		builder.setNegativeButton( DeviceFlags.isRussianLocale() ? "Закрыть" : "Close", new CancelClickListener( this ) );
		builder.setOnCancelListener( new DialogCancelListener( this ) );

		view = owner.getLayoutInflater().inflate( fileName != null && !driveSelectorDialog ? R.layout.savefiledlg : R.layout.openfiledlg, null );
		builder.setView( view );
		// Needs view to be assigned already, because it looks up the name field.
		updateFileNameField();

		ListView lv = (ListView)view.findViewById( R.id.fileList );

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( owner, R.layout.filenameview, labels );
		lv.setAdapter( adapter );
		lv.setOnItemClickListener( new FileItemClickListener( this, lv ) );

		AlertDialog dialog = builder.create();
		// FileItemClickListener reads the tag to dismiss this dialog.
		lv.setTag( dialog );
		dialog.show();
	}

}
