/*
 * Toolbar with no content insets that widens its action menu to the full width of the bar,
 * whichever of the three constructors creates it.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class SplitToolbar extends Toolbar {

	
	public SplitToolbar(@NonNull Context context) {
		super(context);
		init();
	}
	
	public SplitToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SplitToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		setContentInsetsAbsolute(0, 0); 	
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Only the action menu view is widened; other children keep the layout params they came
		// with.
		if (child instanceof ActionMenuView)
			params.width = LayoutParams.MATCH_PARENT;
		super.addView(child, params);
	}

}
