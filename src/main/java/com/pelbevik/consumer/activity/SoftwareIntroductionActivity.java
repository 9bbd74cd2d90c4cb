/*
 * Shows a static introduction layout whose back text view closes the screen with finish().
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class SoftwareIntroductionActivity extends Activity {

	private TextView backTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softwareintroduction);
		backTv = (TextView)findViewById(R.id.btn_setting_back);
		backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	}
}
