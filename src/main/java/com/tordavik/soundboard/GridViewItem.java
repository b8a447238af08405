/*
 * A text view for grid cells that always measures itself as a square based on its width.
 */
package com.tordavik.soundboard;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GridViewItem extends AppCompatTextView
{
	public GridViewItem(Context context)
	{
		super(context);
	}

	public GridViewItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GridViewItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Measures the item as a square using its width
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Passing the width spec as the height spec makes the height follow the width's
		// constraint, so an exact 120px column gives a 120px-tall cell.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
