package com.soldalin.platform.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.single.util.ResourceUtil;

import java.util.List;

/**
 * A dialog of the ad SDK, shown as soon as it is made: a title, one line each, a close button.
 */
public class AdListDialog extends Dialog {

	/**
	 * Shows itself as the last step of construction, so callers only create it. An empty lines
	 * list gives just the title and the close button.
	 */
	public AdListDialog(Activity act, String title, List<String> lines) {
		super(act);
		setContentView(ResourceUtil.getLayoutId(act, "xl_ad_dialog"));
		((TextView) findViewById(ResourceUtil.getViewId(act, "xl_ad_title"))).setText(title);
		LinearLayout list = (LinearLayout) findViewById(ResourceUtil.getViewId(act, "xl_ad_list"));
		for (String line : lines) {
			TextView text = new TextView(act);
			text.setText(line);
			list.addView(text);
		}
		// Close only dismisses. No result goes back to whoever made the dialog.
		findViewById(ResourceUtil.getViewId(act, "xl_ad_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
