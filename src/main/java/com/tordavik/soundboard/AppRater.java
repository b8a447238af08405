/*
 * Counts app launches in a private preferences file and, from the third launch on, shows a rating
 * dialog on every launch until the user picks the rate or the never option. Both of those store a
 * flag that makes later launches return before counting. The rate choice also sets the static
 * rateClicked flag and opens the market details page for this app's package.
 */
package com.tordavik.soundboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.tordavik.fortnite.R;

public class AppRater
{
	/**
	 * Set to true only by the rate button and never reset here, so it stays true for the rest of
	 * the process.
	 */
	public static boolean rateClicked = false;

	public static void onAppLaunch(final Context mContext)
	{
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
		if (dontShowAgain) {
			return;
		}

		final SharedPreferences.Editor editor = prefs.edit();

		// The stored count is incremented to include this launch: a fresh install reads 0 and
		// stores 1, so the dialog first appears on the third launch.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A first-launch time of 0 means none was stored, so the current time is saved once and
		// kept on later launches.
		if (dateFirstLaunch == 0)
		{
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

		//Wait until 3 launches before asking to rate
		if (launchCount >= 3)
		{
			showRateDialog(mContext, editor);
		}

		// show does not wait for a button, so this apply saves the new launch count before any
		// choice is made.
		editor.apply();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.rate);
		widgetConfigureActivity.tintIcon(drawable);

		builder.setMessage(mContext.getResources().getString(R.string.rate_0))
				.setPositiveButton(mContext.getResources().getString(R.string.rate_4), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						rateClicked = true;
						// onAppLaunch always passes an editor, but a caller passing null gets a
						// dialog whose choice is not saved, so it returns on the next launch.
						if (editor != null)
						{
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
					}
				})
				.setNeutralButton(mContext.getResources().getString(R.string.rate_2), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Nothing is stored, so with the count already at 3 or more the dialog
						// shows again on the next launch.
						dialog.dismiss();
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.rate_3), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Stores the same flag as the rate button, stopping further prompts, but
						// opens no page.
						if (editor != null)
						{
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				})
				.setIcon(drawable)
				.setTitle(mContext.getResources().getString(R.string.rate_1))
				.show();
	}
}
