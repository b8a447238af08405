/*
 * Builds one row per language from parallel arrays indexed by position: name and icon always, plus
 * code and translator text when a translator entry exists. Every array must be at least as long as
 * names, which sets the row count.
 */
package com.tordavik.soundboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavik.fortnite.R;

public class LanguageAdapter extends BaseAdapter
{
	private MainActivity activity;
	private String[] names, translators, codes;
	private int[] icons;

	public LanguageAdapter(MainActivity activity, String[] names, String[] translators, int[] icons, String[] codes)
	{
		this.activity = activity;
		this.names = names;
		this.icons = icons;
		this.translators = translators;
		this.codes = codes;
	}

	@Override
	public int getCount()
	{
		return names.length;
	}

	@Override
	public Object getItem(int position)
	{
		// No item object is exposed, so callers identify a row by its position in their own
		// arrays.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so a new row is inflated on every call.
		View row = activity.getLayoutInflater().inflate(R.layout.single_lang_row, parent, false);

		ImageView imgIcon = row.findViewById(R.id.imgIcon);
		TextView txtTitle = row.findViewById(R.id.txtTitle);
		TextView txtTitle_translator = row.findViewById(R.id.txtTitle_translator);

		txtTitle.setText(names[position]);
		imgIcon.setImageResource(icons[position]);

		// With a null translator the translator view keeps the text given by the layout.
		if (translators[position] != null)
		{
			txtTitle_translator.setText(codes[position] + " " + translators[position]);
		}

		return row;
	}
}
