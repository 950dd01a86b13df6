/*
 * Exit dialog click handler: whichever button is pressed, it sets SelvoRix.initialized, calls
 * guide.finish(), then ends the process with System.exit(0).
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final SelvoRix guide;
    
    ExitDialogClickListener(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SelvoRix.initialized = true;
        guide.finish();
        System.exit(0);
    }
}
