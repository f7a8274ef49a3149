/*
 * Shows the example_activity layout and sets its example_tv text to a fixed English sentence.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import net.miralor.aslfmgr.R;

public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_activity);
		((TextView) findViewById(R.id.example_tv))
				.setText("This is Example 2 Activity");
	}

}
