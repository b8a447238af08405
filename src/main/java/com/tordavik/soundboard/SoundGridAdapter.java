/*
 * Fills grid cells with sounds, reusing recycled views, setting each cell's text to the sound's
 * name and its background to the MainActivity.packColors entry for the sound's category. Each call
 * also raises the parent grid to at least three columns.
 */
package com.tordavik.soundboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tordavik.fortnite.R;
import com.tordavik.soundboard.sounds.Sound;

import java.util.List;

public class SoundGridAdapter extends ArrayAdapter<Sound>
{
	/**
	 * The same list given to the ArrayAdapter, kept to read a sound's category by position.
	 */
	List<Sound> sounds;

	public SoundGridAdapter(Context context, int resource, int textViewResourceId, List<Sound> sounds)
	{
		super(context, resource, textViewResourceId, sounds);
		this.sounds = sounds;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View currentView = convertView;
		if (currentView == null)
		{
			// Inflated without a parent, so the layout root's layout params are not applied.
			currentView = LayoutInflater.from(getContext()).inflate(R.layout.gridadapter, null);
		}

		Sound sound = getItem(position);

		if (sound != null)
		{
			TextView gridViewItem = currentView.findViewById(R.id.gridviewitem);

			if (gridViewItem != null)
			{
				//Tint the background with the sound's category color
				gridViewItem.setBackgroundColor(Color.parseColor(MainActivity.packColors[sounds.get(position).category]));
				gridViewItem.setText(sound.getName());
			}
		}

		//Ensure that grid size is at least 3 columns total
		GridView gridview = (GridView)parent;
		// Checked on every getView call: a grid reporting 1 or 2 columns is set to 3, and 3 or
		// more is left as is.
		if(gridview.getNumColumns() <= 2)
		{
			gridview.setNumColumns(3);
		}

		return currentView;
	}

}
