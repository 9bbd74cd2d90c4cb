/*
 * Hosts the product detail tabs. onCreateView reads the article from
 * ProductDetailActivity.productFlag, which must already be set. An empty article gives two tabs
 * and a non-empty one gives three, and the same choice goes to TopIndicator and to the fragments
 * array. onViewCreated then selects tab 0. Each later tap arrives at onIndicatorSelected, which
 * hides the current tab and shows or adds the chosen one in a single transaction. The indicator's
 * indexes go straight into fragments, so the label count and the array length must stay the same.
 */
package com.pelbevik.consumer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.view.widget.TopIndicator;

/**
 * 商品详情: 顶部标签(商品信息/用户评论/图文详情)切换下方的标签页。
 * 商品没有图文(article为空)时只有前两个标签。
 * support-v4 r7没有子FragmentManager, 标签页由getFragmentManager()加入本页的容器。
 */
public class ProductDetailFragment extends Fragment implements TopIndicator.OnTopIndicatorListener {
	private TopIndicator topIndicator;
	private Fragment[] fragments;
	/**
	 * -1 means no tab is shown yet, so the first selection skips the hide step.
	 */
	private int currentIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_detail_fragment, container, false);
		topIndicator = (TopIndicator) view.findViewById(R.id.top_indicator);
		boolean hasPic = !TextUtils.isEmpty(ProductDetailActivity.productFlag.getArticle());
		topIndicator.setMLables(hasPic);
		topIndicator.setOnTopIndicatorListener(this);
		if (hasPic) {
			fragments = new Fragment[] { ProductInfoFragment.newInstance(), ProductCommentFragment.newInstance(), ProductPicFragment.newInstance() };
		} else {
			fragments = new Fragment[] { ProductInfoFragment.newInstance(), ProductCommentFragment.newInstance() };
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs only once the view exists, so the content container is there for the first add
		// transaction.
		onIndicatorSelected(0);
	}

	/**
	 * 标签页第一次选中时才加入(评论、图文此时才请求数据), 之后只切换显示
	 */
	@Override
	public void onIndicatorSelected(int index) {
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			// Hiding the tab instead of replacing it keeps its view and loaded data for when the
			// user comes back to it.
			transaction.hide(fragments[currentIndex]);
		}
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.fl_product_detail_content, fragments[index]);
		}
		transaction.commit();
		currentIndex = index;
		topIndicator.setTabsDisplay(getActivity(), index);
	}
}
