/*
 * Dismiss callback that acts only when the dismissed dialog is the guide's current searchDialog:
 * it reports code 807 through OnNativeSystemMessage with all other arguments zero, then clears the
 * reference.
 */
package net.galrevik.selvorix;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final SelvoRix guide;
    
    DialogDismissListener(SelvoRix guide) {
        this.guide = guide;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == guide.searchDialog) {
            SelvoRix.OnNativeSystemMessage(807, 0, 0, 0, 0, 0, 0, 0, 0);
            guide.searchDialog = null;
        }
    }
}
