/*
 * Extends the platform progress dialog so a title and message are set at construction; the shorter
 * constructor supplies a default message.
 */
package nz.co.dorvivia.fastway;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
	}

	public ProgressDialog(Context context, String title) {
		this(context, title, "Please wait.");
	}
}
