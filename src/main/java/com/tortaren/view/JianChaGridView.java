package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obtenex.android.widget.NoScrollGridView;

/**
 * GridView of inspection photos inside a list row: lays out all its rows
 * (no scrolling of its own).
 */
public class JianChaGridView extends NoScrollGridView {

	public JianChaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
