/*
 * An empty RelativeLayout subclass that can be inflated from XML through its attribute
 * constructor.
 */
package com.miralor.aslfmgr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义工具条
 *
 */
public class MyTopBar extends RelativeLayout {

	public MyTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}
