/*
 * Process-wide singleton that keeps the application context and a placeholder resource, and hands
 * each loadImage call to Picasso.
 */
package com.pelbevik.consumer.third.bitmapfun;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 异步加载网络图片到ImageView, 加载中显示占位图; 下载和缓存由Picasso完成
 */
public class ImageFetcher {
	private static ImageFetcher instance;
	private Context context;
	private int loadingImage;

	private ImageFetcher(Context context) {
		// Keeps the application context rather than the caller's Activity, so the static instance
		// never holds a screen in memory.
		this.context = context.getApplicationContext();
	}

	public static ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher(context);
		}
		return instance;
	}

	// 加载中显示的图片
	public void setLoadingImage(int resId) {
		// Stored on the shared instance, so it affects later loadImage calls from every caller.
		loadingImage = resId;
	}

	// Picasso按图片原尺寸解码, 不需要预设大小
	public void setImageSize(int width, int height) {
	}

	public void loadImage(String url, ImageView imageView) {
		Picasso.with(context).load(url).placeholder(loadingImage).into(imageView);
	}
}
