/*
 * Inflates the hot-sale products layout and binds its ListView to a HotSaleProductsAdapter built
 * from this activity alone.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.HotSaleProductsAdapter;

public class HotSaleProductsActivity extends Activity implements View.OnClickListener {
	
	private ListView productLv;
	private HotSaleProductsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_sale_products);
		
		initView();
	}
	
	/**
	 * Called from onCreate after setContentView, since findViewById needs the inflated layout.
	 */
	public void initView() {
		productLv = (ListView) findViewById(R.id.lv_product);
		adapter = new HotSaleProductsAdapter(this);
		productLv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
	}

}
