package app.log;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog built on the context that its subclass hands in.
 */
public class BaseAlertDialog extends AlertDialog {

	protected BaseAlertDialog(Context context) {
		super(context);
	}

}
