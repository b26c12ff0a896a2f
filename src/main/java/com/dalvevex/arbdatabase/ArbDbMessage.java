/*
 * Shows a titled message dialog with an OK button and an optional share button. The constructor
 * posts show to the activity's UI thread, so it can be created from a background thread, as
 * ArbDbLogin.checkDemo does.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbInternet;

public class ArbDbMessage {

	public ArbDbMessage(final ArbDbStyleActivity a, final boolean isShare, final String title, final String mes) {
		a.runOnUiThread(new Runnable() {
			public void run() {
				show(a, isShare, title, mes);
			}
		});
	}
	/**
	 * Runs on the UI thread; a failure while building the layout is logged and no dialog appears.
	 */
	public void show(final ArbDbStyleActivity a, final boolean isShare, final String title, final String mes) {
		try {
			final Dialog dialog = new Dialog(a);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_message);
			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTitle)).setText(title);
			TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
			textMessage.setText(mes);

			Button butOk = (Button) dialog.findViewById(R.id.butOk);
			butOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button butShare = (Button) dialog.findViewById(R.id.butShare);
			butShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sharing sends the same title and message text, then closes the dialog.
					ArbInternet.shareText(a, title, mes);
					dialog.dismiss();
				}
			});
			// The share button is always built and wired, and is only hidden when isShare is
			// false.
			if (!isShare) butShare.setVisibility(View.GONE);

			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		catch (Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0183, e);
		}
	}
}
