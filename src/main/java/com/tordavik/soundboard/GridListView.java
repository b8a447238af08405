package com.tordavik.soundboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridListView extends GridView
{
	public GridListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Makes the gridview take as much height as its content requires
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a huge size lets the grid report its full content height. The shift keeps
		// the size out of the two top bits, where MeasureSpec stores the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
