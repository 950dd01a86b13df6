package net.galrevik.selvorix;

class PltFileBrowser extends FileBrowser
{
    final SelvoRix guide3;

    PltFileBrowser(SelvoRix act,String path) {
        super(act, path, ".plt");
        guide3 = act;
    }

    @Override
    void onCancel()
    {
        // Stores the folder being browsed in routesDir, then cancels as the base class does.
        SelvoRix.routesDir = currentPath();
        super.onCancel();
    }
}
