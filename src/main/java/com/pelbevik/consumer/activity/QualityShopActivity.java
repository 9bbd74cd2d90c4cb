/*
 * Shows a list of shops through QualityShopListAdapter, which is built from this activity and
 * bound to the list view when the activity is created.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.QualityShopListAdapter;

public class QualityShopActivity extends Activity implements View.OnClickListener{
	
	private ListView shopLv;
	private QualityShopListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_shop);
		
		initView();
	}
	
	public void initView(){
		shopLv = (ListView) findViewById(R.id.lv_shop);
		
		// The adapter receives only the context here; whatever rows it shows come from the adapter
		// itself.
		adapter = new QualityShopListAdapter(QualityShopActivity.this);
		shopLv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
	}

}
