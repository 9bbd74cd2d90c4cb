/*
 * Shows one product's detail page, loading the product from the server before any content appears.
 * onCreate takes the product id from the launching URI or from a Product extra, then posts a
 * detail request whose reply comes back through myHandler. A successful reply rebuilds the static
 * productFlag and only then calls initView to place ProductDetailFragment. Error codes for an
 * unavailable product open a one-button dialog that clears the product's browsing history and
 * closes the page.
 */
package com.pelbevik.consumer.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.entity.ProductDetail;
import com.pelbevik.consumer.entity.ShopDetail;
import com.pelbevik.consumer.fragment.ProductDetailFragment;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.UriUtils;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogOneBtn;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProductDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout topRl;// 返回按钮

	private ProductDetailFragment fragment;
	private FragmentManager fragmentManager;

	/**
	 * Static, so the value is shared across all instances and outlives this activity; the response
	 * handler replaces it with a new Product that carries only the id and article.
	 */
	public static Product productFlag;
	public static ShopDetail shopFlag;
	private long productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// 获得外界传给自己的值
		Uri uri = this.getIntent().getData();
		// A URI launch takes priority over the extra; the parsed "productId" value is turned into
		// a string and then into a long, so "1024" gives 1024L, while a missing key gives "null"
		// and parseLong throws.
		if (uri != null) {
			productId = Long
					.parseLong(String.valueOf(UriUtils.parseUriProductInfo(uri)
							.get("productId")));
			getProductDetailById();
		} else {
			// 获得外界传给自己的值
			Product product = (Product) this.getIntent().getExtras()
					.get("product");
			// This branch needs a "product" extra; without one, getExtras() or the cast chain
			// fails before the request is sent.
			productFlag = product;
			productId = productFlag.getProductId();
			getProductDetailById();
		}

		// The loading view stays visible until the handler hides it on success or on a parse
		// failure.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);

		// initView uses this manager, so the handler's success path must not run before onCreate
		// has finished.
		fragmentManager = getSupportFragmentManager();

	}

	/**
	 * Runs only after a successful response, so the fragment is created once product data is in
	 * productFlag.
	 */
	public void initView() {
		topRl = (RelativeLayout) findViewById(R.id.rl_top);

		topRl.setOnClickListener(this);

		fragment = new ProductDetailFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in_animitor,
				R.anim.fade_out_animtor);
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	/**
	 * 通过ProductID获取商品详情
	 */
	private void getProductDetailById() {

		HashMap<String, Object> map = new HashMap<String, Object>();

		ZlineEditor editor = new ZlineEditor(this);
		// Each value defaults to an empty string when nothing has been stored, and the request is
		// still sent.
		String userToken = editor.getExtra("user_first_token", "");// 初始token
		String userX = editor.getExtra("user_x", "");
		String userY = editor.getExtra("user_y", "");

		map.put("userToken", userToken);
		map.put("productId", productId);
		map.put("userX", userX);
		map.put("userY", userY);
		map.put("source", "4");

		HashMap<String, Object> entityMap = new HashMap<String, Object>();

		// The server expects the fields nested under a single "params" key, as in
		// {"params":{"productId":...}}.
		entityMap.put("params", map);

		StringEntity entity = null;
		try {
			// If encoding fails, entity stays null and that null is passed to the post below.
			entity = new StringEntity(new Gson().toJson(entityMap), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("ProductDetailActivity",
				"url is http://api.example/ws/handset/v3/shop/productdetail");
		// 不输出userToken
		Log.d("ProductDetailActivity","params is productId=" + productId);

		HttpServer.doAsyncPost2("/shop/productdetail",
				ProductDetailActivity.this, entity, myHandler, 0);

	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 200 carries a JSONObject reply and 400 a timeout; any other code is ignored.
			switch (msg.what) {
			case 200:

				JSONObject val = (JSONObject) msg.obj;
				int errorCode = HttpServer.getErrorCode(val.toString());
				// 1 means success; the product JSON sits under response.product.
				if (errorCode == 1) {
					Log.e("hjqPost", val.toString());

					try {
						JSONObject resValue = val.getJSONObject("response");
						String data = resValue.getString("product");
						Gson gson = new Gson();
						ProductDetail productDetail = gson
								.fromJson(
										data,
										new TypeToken<ProductDetail>() {
										}.getType());
						// A fresh Product replaces whatever the extra supplied, so only the id and
						// article from the server remain set.
						productFlag = new Product();
						productFlag
								.setProductId(productDetail.getProductId());
						productFlag.setArticle(productDetail.getArticle());
						Log.e("hjqPost", "Article " + productFlag.getArticle()
								+ " " + productDetail.getArticle());

						// 隐藏加载界面
						findViewById(R.id.loading).setVisibility(View.GONE);

						initView();

					} catch (Exception e) {
						e.printStackTrace();
						findViewById(R.id.loading).setVisibility(View.GONE);
						Toast.makeText(ProductDetailActivity.this, "商品信息加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} else if (errorCode == 500004) {
					showTipDialog("\u5bf9\u4e0d\u8d77,\u5f53\u524d\u4f4d\u7f6e\u8d85\u51fa\u8be5\u5546\u54c1\u914d\u9001\u8303\u56f4\uff01");
				}
				// This check is a separate if, so after 500004 it is still evaluated; 500005 and
				// -7 each open the same dialog with their own text.
				if (errorCode == 500005) {
					showTipDialog("\u5bf9\u4e0d\u8d77,\u8be5\u5546\u54c1\u5df2\u4e0b\u67b6\uff01");
				} else if (errorCode == -7) {
					showTipDialog("\u5bf9\u4e0d\u8d77,\u8be5\u5546\u54c1\u4fe1\u606f\u4e0d\u5b58\u5728\uff01");
				}

				break;

			case 400:
				Toast.makeText(ProductDetailActivity.this, "\u7f51\u7edc\u8d85\u65f6",
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * Removes the product's row from ProductBrowsingHistory before showing the dialog, so an
	 * unavailable product drops out of the history list.
	 */
	private void showTipDialog( String msg) {
		Dao dao = Dao.create(ProductDetailActivity.this);
		dao.delete(ProductBrowsingHistory.class,new String[] {"productId"}, new String[] {productId+""});
		CustomDialogOneBtn customDialog = new CustomDialogOneBtn(ProductDetailActivity.this);
		customDialog.setContent(msg);
		// Touches outside the dialog are ignored, so its single button, which finishes the
		// activity, is the way to leave it.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
		customDialog.setOnBtnClickL("\u786e\u5b9a", new CustomDialogOneBtn.OnBtnClickL() {
			
			@Override
			public void onBtnClick() {
				finish();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * super already finishes the activity by default; finish() is then called again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The page name passed here matches the one in onResume so the analytics start and end events
	 * pair up.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ProductDetailActivity");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ProductDetailActivity");
	}
}
