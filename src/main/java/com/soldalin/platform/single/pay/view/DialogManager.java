package com.soldalin.platform.single.pay.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.platform.single.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay center's message dialog with up to three buttons (left, middle, right). One dialog is
 * shown at a time; dismiss() closes it from any instance.
 */
public class DialogManager {
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_MIDDLE = 1;
	public static final int BUTTON_RIGHT = 2;

	/** Told which button was pressed, after the dialog is dismissed. */
	public interface DialogListener {
		void onButtonClick(int which);
	}

	private static final Logger logger = Logger.getLogger("DialogManager");
	/**
	 * Static, so configure or dismiss on any instance closes the dialog of an earlier one. At most
	 * one dialog is up.
	 */
	private static Dialog current;
	private final Activity activity;
	private LinearLayout buttons;

	private DialogManager(Activity activity) {
		this.activity = activity;
	}

	public static DialogManager create(Activity activity) {
		return new DialogManager(activity);
	}

	/**
	 * Shows the dialog. A null text leaves its part out; showLeft false leaves out the left button.
	 */
	public DialogManager configure(String title, String message, String leftText, String middleText,
			String rightText, DialogListener listener, boolean cancelable, String tag, boolean showLeft) {
		// Closes any dialog still showing before building this one.
		dismiss();
		logger.debug("show dialog for " + tag);
		Dialog dialog = new Dialog(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			TextView text = new TextView(activity);
			text.setText(message);
			layout.addView(text);
		}
		// Rebuilt on each configure and null before the first. setStyle works on this row, so call
		// it after configure.
		buttons = new LinearLayout(activity);
		if (showLeft) {
			addButton(dialog, leftText, BUTTON_LEFT, listener);
		}
		// The middle and right buttons are added whenever their text is non-null. Only the left
		// one has its own switch.
		addButton(dialog, middleText, BUTTON_MIDDLE, listener);
		addButton(dialog, rightText, BUTTON_RIGHT, listener);
		layout.addView(buttons);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.show();
		current = dialog;
		return this;
	}

	private void addButton(final Dialog dialog, String text, final int which,
			final DialogListener listener) {
		if (text == null) {
			return;
		}
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. Closing it this way does not clear
				// current; the next configure or dismiss does.
				dialog.dismiss();
				listener.onButtonClick(which);
			}
		});
		buttons.addView(button);
	}

	/** Style as JSON: "isButtonStyleFlip" true shows the buttons in reverse order. */
	public void setStyle(String style) {
		try {
			// Bad JSON leaves the order unchanged and is only logged. A missing key reads as
			// false.
			if (new JSONObject(style).optBoolean("isButtonStyleFlip")) {
				List<View> views = new ArrayList<View>();
				// Children are collected last to first and then re-added. For example, left,
				// middle, right becomes right, middle, left, and a second flip restores the order.
				for (int i = buttons.getChildCount() - 1; i >= 0; i--) {
					views.add(buttons.getChildAt(i));
				}
				buttons.removeAllViews();
				for (View view : views) {
					buttons.addView(view);
				}
			}
		} catch (JSONException e) {
			logger.info("bad dialog style " + style);
		}
	}

	public void dismiss() {
		if (current != null && current.isShowing()) {
			current.dismiss();
		}
		// Cleared even when the dialog was already gone, so a stale reference is not kept.
		current = null;
	}
}
