/*
 * Prompts the user to turn on GPS, with no layout of its own. On OK, it closes if GPS is already
 * on, or otherwise opens the system location settings and then closes.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

public class DialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog();
	}

	public void showDialog() {
		Utils.showMessageDialogBack(context, getString(R.string.prompt), getString(R.string.open_gps),
				getString(R.string.ok), new Utils.OnDialogDismissListener() {

					@Override
					public void onClick() {
						if (Utils.isOPenGPS(context)) {
							finish();
						} else {
							Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							startActivityForResult(viewIntent, 0);
							finish();
						}
					}
				});

	}
}
