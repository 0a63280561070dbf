package app.log;

import android.app.AlertDialog;

/**
 * Constructed with a null context; the superclass receives no Context.
 */
public class BaseAlertDialog extends AlertDialog {

	protected BaseAlertDialog() {
		super(null);
	}

}
