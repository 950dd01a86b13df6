/*
 * Picks a file with the inherited browser dialog, reads the whole file into memory and passes its
 * bytes, byte count and bare name to SelvoRix.OnRoutesData; cancelling reports null, 0 and "*".
 */
package net.galrevik.selvorix;

import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

class FileBrowser extends FileBrowserDialog
{
    final SelvoRix guide;

    FileBrowser(SelvoRix act,String path,String extension) {
        super(act);
        guide = act;
        if (path == null) {
            // With several storage roots browsing starts at "/", otherwise at the single root,
            // whose name is stored without a leading slash.
            path = storageRoots.length > 1 ? "/" : "/"+storageRoots[0];
        }
        open(false,path,extension);
    }

    @Override
    void onCancel()
    {
        SelvoRix.OnRoutesData(null, 0, "*");
    }

    @Override
    void onFileChosen(String path)
    {
        byte[] data = null;
        try {
            File f = new File(path);
            int sep = path.lastIndexOf('/');
            // Only the name after the last slash is reported; f still uses the full path.
            path = path.substring(sep+1);
            data = new byte[(int)f.length()];
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            try { dis.readFully(data); } finally { dis.close(); }
        }
        catch (Exception ex) { data = null; Toast.makeText(guide,ex.getLocalizedMessage(),Toast.LENGTH_LONG).show(); }
        SelvoRix.OnRoutesData(data, data != null ? data.length : 0, path);
    }
}
