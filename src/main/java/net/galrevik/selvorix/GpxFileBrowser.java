package net.galrevik.selvorix;

class GpxFileBrowser extends FileBrowser
{
    final SelvoRix guide2;

    GpxFileBrowser(SelvoRix act,String path) {
        super(act, path, ".gpx");
        guide2 = act;
    }

    @Override
    void onCancel()
    {
        // Stores the folder being browsed in gpxPath, then cancels as the base class does.
        SelvoRix.gpxPath = currentPath();
        super.onCancel();
    }
}
