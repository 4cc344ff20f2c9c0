package unnamed;

import obvalin.dialog.DataSyncingDialog;

/** Listener for {@link DataSyncingDialog} interaction events. */
public final class DataSyncingDialogListener implements DataSyncingDialog.Listener {}
