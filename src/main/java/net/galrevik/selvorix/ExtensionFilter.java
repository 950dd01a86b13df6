/*
 * Lists only readable, non-hidden regular files whose lower-cased name ends with the owning
 * dialog's extensionFilter, read at each call; a null filter accepts every such file.
 */
package net.galrevik.selvorix;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

class ExtensionFilter implements FilenameFilter
{
    final FileBrowserDialog owner;

    ExtensionFilter(FileBrowserDialog o)
    {
        owner = o;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        boolean ok = false;
        if ( ! name.startsWith(".")) {
            File f = new File(dir,name);
            if (f.canRead() && ! f.isDirectory()) {
                // The filter is compared with the lower-cased name, so ".gpx" matches "Track.GPX"
                // but an upper-case filter matches nothing.
                ok = owner.extensionFilter != null ? name.toLowerCase(Locale.US).endsWith(owner.extensionFilter) : true;
            }
        }
        return ok;
    }
}
