/*
 * Abstract Fragment base that requires every subclass to supply a name through getFragmentName.
 */
package com.pelbevik.consumer.fragment;

import android.support.v4.app.Fragment;

/**
 * 商品详情各标签页的基类
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();
}
