/*
 * GridView that measures the full height of all its rows, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.example.redpacket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * 不滚动的GridView：按内容撑开高度
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST lets the grid grow to its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
