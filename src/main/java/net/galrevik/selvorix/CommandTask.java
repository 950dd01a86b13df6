package net.galrevik.selvorix;

class CommandTask implements Runnable {
    final SelvoRix guide;

    CommandTask(SelvoRix activity) {
        guide = activity;
    }

    @Override
    public void run() {
        // Whatever OnGetCommand returns is passed to handleCommand on the stored activity.
        String command = SelvoRix.OnGetCommand();
        guide.handleCommand(command);
    }
}
