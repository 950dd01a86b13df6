/*
 * Accepts names that do not start with "." and are readable directories; loadDirectory uses it for
 * the bracketed rows.
 */
package net.galrevik.selvorix;

import java.io.File;
import java.io.FilenameFilter;

class VisibleDirectoryFilter implements FilenameFilter
{
	final FileBrowserDialog dialog;

	VisibleDirectoryFilter( FileBrowserDialog owner )
	{
		dialog = owner;
	}

	public boolean accept( File dir, String fileName )
	{
		return !fileName.startsWith( "." ) && new File( dir, fileName ).canRead() && new File( dir, fileName ).isDirectory();
	}
}
