package com.vellavan.solutiongroupcomunication828048.Other;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavan.solutiongroupcomunication828048.R;

/**
 * A bar at the bottom of the activity's content: a message, a loading spinner and a button
 */
public class MessageBar {

	private static MessageBar instance;
	private View bar;

	public interface OnMessageClickListener {
		void onMessageClick();
	}

	public static MessageBar getInstance(Activity activity) {
		if (instance == null) {
			instance = new MessageBar();
		}
		return instance;
	}

	public void init(Activity activity, boolean loadingBar) {
		bar = activity.findViewById(R.id.messageBar);
		if (bar == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			bar = activity.getLayoutInflater().inflate(R.layout.messagebar, content, false);
			content.addView(bar);
		}
		bar.bringToFront();
		bar.findViewById(R.id.mbProgress).setVisibility(loadingBar ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param icon drawable shown beside the message, -1 for none
	 * @param listener called after a click on the button hides the bar, may be null
	 */
	public void show(String message, String button, int icon, final OnMessageClickListener listener) {
		final View view = bar;
		TextView messageView = (TextView) view.findViewById(R.id.mbMessage);
		messageView.setText(message);
		messageView.setCompoundDrawablesWithIntrinsicBounds(icon == -1 ? 0 : icon, 0, 0, 0);
		TextView buttonView = (TextView) view.findViewById(R.id.mbButton);
		buttonView.setText(button);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				if (listener != null) {
					listener.onMessageClick();
				}
			}
		});
		view.setVisibility(View.VISIBLE);
	}
}
