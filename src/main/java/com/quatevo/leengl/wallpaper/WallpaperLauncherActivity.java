/*
 * Builds the wallpaper's launcher screen in code, with no layout resource. Subclasses supply the
 * title, thumbnail, version history and wallpaper component through the abstract getters, and
 * onCreate stacks these in a vertical, horizontally centred column inside a ScrollView, so a long
 * history can still be reached. The activity is itself the button's click listener, and onClick
 * sends the chooser intent with the component attached.
 */
package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Launcher screen of a wallpaper: its name, thumbnail, a button that opens the system's live
 * wallpaper chooser on this wallpaper, and the version history.
 */
public abstract class WallpaperLauncherActivity extends Activity implements View.OnClickListener {

	protected abstract String getAppName();

	protected abstract int getThumbnailResource();

	protected abstract int getVersionHistoryResource();

	/**
	 * The wallpaper service the chooser is opened on.
	 */
	protected abstract ComponentName getWallpaperComponent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts dp to pixels: at density 2.0, 8 dp of padding rounds to 16 px on each side.
		float density = getResources().getDisplayMetrics().density;

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setPadding(Math.round(8 * density), Math.round(8 * density), Math.round(8 * density), Math.round(8 * density));

		TextView title = new TextView(this);
		title.setTextAppearance(this, android.R.style.TextAppearance_Large);
		title.setText(getAppName());
		container.addView(title);

		ImageView thumbnail = new ImageView(this);
		thumbnail.setImageResource(getThumbnailResource());
		container.addView(thumbnail);

		Button button = new Button(this);
		button.setText("Set wallpaper");
		button.setOnClickListener(this);
		container.addView(button);

		TextView history = new TextView(this);
		history.setTextAppearance(this, android.R.style.TextAppearance_Small);
		// setText with an int takes a string resource id, so getVersionHistoryResource must name a
		// string resource.
		history.setText(getVersionHistoryResource());
		// MATCH_PARENT width makes the history wrap at the column's width instead of being sized
		// to its own text.
		container.addView(history, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(container);
		setContentView(scroll);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// With this extra, the chooser opens on this wallpaper's preview instead of the full list.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, getWallpaperComponent());
		startActivity(intent);
	}
}
