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
        // Stores the folder being browsed in pltPath, then cancels as the base class does.
        SelvoRix.pltPath = currentPath();
        super.onCancel();
    }
}
