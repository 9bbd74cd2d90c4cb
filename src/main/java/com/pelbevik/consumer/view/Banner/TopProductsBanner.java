/*
 * A RelativeLayout that stacks a ViewPager of product cards, a bottom row of dot indicators and a
 * loading image drawn over both. Callers set the products and dot drawables, then call startRoll,
 * which rebuilds the adapter and dots and starts a single-thread executor that posts a message
 * every period. The Handler advances currentPosition modulo the product count and moves the pager,
 * and the page-change listener re-marks the matching dot. Detaching shuts the executor down, and
 * reattaching restarts it with the saved delay, period and count. Card clicks and purchase-button
 * clicks reach two optional listeners along with the page position.
 */
package com.pelbevik.consumer.view.Banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ViewPager的指示器展示在ViewPager底部线性水平居中样式：○○○●○○○<br>
 * 使用时简单的设置以下几个方法:<br>
 * ①setDotSelector<br>
 * ②setShowImageWhenLoading<br>
 * ③startRoll<br>
 * ④setOnItemClickL<br>
 */
@SuppressLint("HandlerLeak")
public class TopProductsBanner extends RelativeLayout
{
private ViewPager vp;

/**
 * Created anew by every startRoll and shut down by pauseRoll; onAttachedToWindow reads its
 * shutdown state to decide whether to restart.
 */
private ScheduledExecutorService stse;// 线程池

/**
 * The three roll arguments are kept so onAttachedToWindow can call startRoll again with the same
 * values.
 */
private long rollDelay;

private long rollPeriod;

private int rollCount;

private AutoBannerAdapter autoBannerAdapter;// 适配器

private int dotNormal;// 指示器正常状态图片

private int dotSelect;// 指示器选中状态图片

private DisplayMetrics dm;

private Context context;

private ArrayList<Product> topProducts = new ArrayList<Product>();

private OnItemClickL onItemClickL;

private LinearLayout ll_dots;

/**
 * Index of the shown product, from 0 to size-1; both the Handler and the page-change listener
 * write it.
 */
private int currentPosition;

private ArrayList<ImageView> dotIvs = new ArrayList<ImageView>();

/**
 * Gap and size are in dp and are multiplied by dm.density when the dots are laid out.
 */
private int dotGap = 5;// 指示器之间的间隔距离，单位dp

private int dotSize = 5;// 指示器的大小，宽、高，单位dp

private ImageView iv_bg;

/**
 * Both heights are added to the one-third-width image area to give the banner height.
 */
private float titleH = 48;// 标题高度，dp

private float indicatorH = 30;// 指示器高度，dp

private FixedSpeedScroller scroller;

private OnPurchaseNowClickL purchaseNowClickL;

public TopProductsBanner(Context context)
{
	this(context, null);
}

public TopProductsBanner(Context context, AttributeSet attrs)
{
	this(context, attrs, 0);
}

public TopProductsBanner(Context context, AttributeSet attrs, int defStyle)
{
	super(context, attrs, defStyle);
	this.context = context;
	dm = context.getResources().getDisplayMetrics();
	int item_width = dm.widthPixels;
	// Example: widthPixels 1080 and density 3 give 1080/3 + 48*3 + 30*3 = 360 + 144 + 90 = 594 px.
	int item_height = (int) (item_width * 1 / 3 + titleH * dm.density + indicatorH * dm.density);
	LayoutParams lp = new LayoutParams(item_width, item_height);
	vp = new ViewPager(context);
	vp.setPageMargin((int) (5 * dm.density));
	vp.setOffscreenPageLimit(3);// 保持左右各3个页面的view在内存中
	addView(vp, lp);

	ll_dots = new LinearLayout(context);
	LayoutParams dots_Lp = new LayoutParams(item_width, (int) (indicatorH * dm.density));
	// The dot row is pinned to the bottom edge, so it overlays the lower part of the pager.
	dots_Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	dots_Lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	ll_dots.setGravity(Gravity.CENTER);
	addView(ll_dots, dots_Lp);

	iv_bg = new ImageView(context);
	iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
	int padding = (int) (1 * dm.density);
	iv_bg.setPadding(padding, padding, padding, padding);
	iv_bg.setBackgroundResource(R.drawable.shape_round_find);
	// Added last with the same size as the pager, so it draws on top of the pager and the dots
	// until startRoll hides it.
	addView(iv_bg, lp);

	// Replaces the pager's scroller so that page changes use FixedSpeedScroller.
	setViewPagerScroller();
}

/**
 * Only stores the list; nothing is redrawn until startRoll rebuilds the adapter and the dots.
 */
public void setProducts(ArrayList<Product> topProducts)
{
	this.topProducts = topProducts;
}

/**
 * Drawable resource ids that initDots and setCurrentDot read, so they must be set before
 * startRoll.
 */
public void setDotSelector(int dotNormal, int dotSelect)
{
	this.dotNormal = dotNormal;
	this.dotSelect = dotSelect;
}

public void setDotGap(int dotGap)
{
	this.dotGap = dotGap;
}

public void setDotSize(int dotSize)
{
	this.dotSize = dotSize;
}

/**
 * 初始化Viewpager
 */
private void initViewPager()
{
	// On later calls the adapter is reused; because getItemPosition returns POSITION_NONE,
	// notifyDataSetChanged recreates every page from the current list.
	if (autoBannerAdapter != null)
	{
		autoBannerAdapter.notifyDataSetChanged();
	} else
	{
		autoBannerAdapter = new AutoBannerAdapter();
		vp.setAdapter(autoBannerAdapter);
	}

	// Each call replaces the previous listener, so only one is active at a time.
	vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			currentPosition = position % topProducts.size();
			setCurrentDot(currentPosition);
		}

	});
}

/**
 * 初始化指示器
 */
private void initDots()
{
	// Both lists are cleared first, so repeated startRoll calls do not stack extra dots.
	dotIvs.clear();
	ll_dots.removeAllViews();

	for (int i = 0; i < topProducts.size(); i++)
	{
		ImageView iv = new ImageView(context);
		iv.setImageResource(i == currentPosition ? dotSelect : dotNormal);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (dotSize * dm.density), (int) (dotSize * dm.density));
		// Every dot, including the first, gets a left margin. Five 5 dp dots with a 5 dp gap make
		// a centred row 50 dp wide.
		lp.leftMargin = (int) (dotGap * dm.density);
		lp.gravity = Gravity.CENTER_VERTICAL;
		ll_dots.addView(iv, lp);
		dotIvs.add(iv);
	}
}

/**
 * 设置加载时显示的图片
 */
public void setShowImageWhenLoading(int resId)
{
	// The image stays visible until startRoll finds a non-empty product list.
	iv_bg.setImageResource(resId);
	iv_bg.setVisibility(View.VISIBLE);
}

/**
 * 开始滚动<br>
 * 首次延迟initialDelay秒后，每隔period秒切换到下一页
 */
public void startRoll(long initialDelay, long period, int count)
{
	// 暂停现有部分
	pauseRoll();
	rollDelay = initialDelay;
	rollPeriod = period;
	rollCount = count;

	// 初始化Viepager
	initViewPager();
	// initDots reads currentPosition, which is not reset here, so the selected dot continues from
	// where the previous roll stopped.
	initDots();

	// With no products the loading image stays up, and the Handler skips every tick.
	if (topProducts.size() > 0)
	{
		iv_bg.setVisibility(View.GONE);
	} else
	{
		iv_bg.setVisibility(View.VISIBLE);
	}

	// The initial delay and the period are in seconds; the executor pauseRoll shut down above is
	// replaced and is not reused.
	stse = Executors.newSingleThreadScheduledExecutor();
	stse.scheduleAtFixedRate(new Runnable()
	{
		@Override
		public void run()
		{
			// Runs on the executor thread. The handler advances the index and moves the pager on
			// the thread that built this view.
			handler.obtainMessage().sendToTarget();
		}
	}, initialDelay, period, TimeUnit.SECONDS);
}

private void pauseRoll()
{
	// shutdown stops further scheduled runs, but a message already posted to the Handler is still
	// handled.
	if (stse != null)
		stse.shutdown();
}

@Override
protected void onAttachedToWindow()
{
	super.onAttachedToWindow();
	// Restarts only if a roll was started before and then paused; if startRoll was never called,
	// stse is null and nothing starts.
	if (stse != null && stse.isShutdown())
		startRoll(rollDelay, rollPeriod, rollCount);
}

@Override
protected void onDetachedFromWindow()
{
	// Stops the ticks before the view leaves the window, so no page changes are posted while
	// detached.
	pauseRoll();
	super.onDetachedFromWindow();
}

/**
 * 设置当前页
 */
public void setCurrentItem(int currentPosition)
{
	// The pager's page-change listener, not this method, updates currentPosition and the dots.
	vp.setCurrentItem(currentPosition);
}

/**
 * One page per product with no wrapping pages, so moving from the last item back to 0 scrolls back
 * across the pages in between.
 */
private class AutoBannerAdapter extends PagerAdapter
{
	@Override
	public int getCount()
	{
		return topProducts.size();
	}

	@Override
	public Object instantiateItem(View container, final int position)
	{
		Product product = topProducts.get(position);
		// CommonLogicUtils.replacePrice is applied to the product each time its page is created,
		// before setPrice reads it at the end.
		CommonLogicUtils.replacePrice(product);
		
		View inflate = View.inflate(context, R.layout.adapter_top_products, null);
		TextView tv_hot_sale_rank = ViewFindUtils.find(inflate, R.id.tv_hot_sale_rank);
		LinearLayout ll_product_logo = ViewFindUtils.find(inflate, R.id.ll_product_logo);
		RelativeLayout rl_purchase_now = ViewFindUtils.find(inflate, R.id.rl_purchase_now);
		ImageView iv_product_logo = ViewFindUtils.find(inflate, R.id.iv_product_logo);
		TextView tv_product_name = ViewFindUtils.find(inflate, R.id.tv_product_name);
		TextView tv_price_range = ViewFindUtils.find(inflate, R.id.tv_price_range);
		TextView tv_price_with_line = ViewFindUtils.find(inflate, R.id.tv_price_with_line);

		TextView tv_sale_num = ViewFindUtils.find(inflate, R.id.tv_sale_num);

		// 画幅设置
		int image_width = dm.widthPixels / 3;

		// The logo is a square one third of the screen width wide, which matches the third used
		// for the banner height in the constructor.
		LayoutParams rl_lp = new RelativeLayout.LayoutParams(image_width, image_width);
		ll_product_logo.setLayoutParams(rl_lp);

		iv_product_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		iv_product_logo.setLayoutParams(iv_lp);

		// 展示图片
		if (!TextUtils.isEmpty(product.imageUrl))
		{
			Picasso.with(context).load(product.imageUrl).placeholder(R.drawable.quality_huanchong).into(iv_product_logo);
		} else
		{
			iv_product_logo.setImageResource(R.drawable.quality_huanchong);
		}

		// The rank is 1-based: position 0 shows NO.1.
		tv_hot_sale_rank.setText("热销NO." + (position + 1));
		tv_product_name.setText(product.productName);
		tv_sale_num.setText("已销" + product.sales + "件");
		
		CommonLogicUtils.setPrice(product, tv_price_range, tv_price_with_line);

		// Each listener holds the page position, so callbacks receive the product index, not a
		// view.
		inflate.setOnClickListener(new OnBannerClickL(position));
		
		rl_purchase_now.setOnClickListener(new MyPurchaseNowClickL(position));
		((ViewPager) container).addView(inflate);// 添加需要显示的视图
		return inflate;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);// 移除不再显示的视图
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
		// new product list replaces the old cards.
		return PagerAdapter.POSITION_NONE;
	}

}

/**
 * 一旦设置了适配器，默认选中的页面是第0个，手动发送消息使得viewpager切换到下一页
 */
@SuppressLint("HandlerLeak")
private Handler handler = new Handler()
{
	public void handleMessage(Message msg)
	{
		// Runs on the looper of the thread that created this view. With 4 products, 3 wraps to 0.
		if (topProducts.size() > 0)
		{
			currentPosition = (currentPosition + 1) % topProducts.size();
			setCurrentItem(currentPosition);
		}
	};
};

private class OnBannerClickL implements OnClickListener
{
	/**
	 * Index of the product whose card was inflated with this listener.
	 */
	private int position;

	public OnBannerClickL(int position)
	{
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		if (onItemClickL != null)
		{
			onItemClickL.onItemClick(position);
		}
	}

}

private class MyPurchaseNowClickL implements OnClickListener
{
	private int position;

	public MyPurchaseNowClickL(int position)
	{
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		if (purchaseNowClickL != null)
		{
			purchaseNowClickL.purchaseNowClick(position);
		}
	}

}

public interface OnItemClickL
{
	void onItemClick(int position);
}

public interface OnPurchaseNowClickL
{
	void purchaseNowClick(int position);
}

/**
 * 设置点击监听器
 */
public void setOnItemClickL(OnItemClickL onItemClickL)
{
	this.onItemClickL = onItemClickL;
}

public void setOnPurchaseNowClickL(OnPurchaseNowClickL purchaseNowClickL)
{
	this.purchaseNowClickL = purchaseNowClickL;
}

/**
 * 通过反射替换ViewPager的Scroller，以控制页面切换的速度
 */
private void setViewPagerScroller()
{
	try
	{
		// If the field cannot be found or set, the catch leaves the pager with its own scroller
		// and the scroller field stays null.
		Field mScroller = vp.getClass().getDeclaredField("mScroller");
		mScroller.setAccessible(true);
		scroller = new FixedSpeedScroller(context, new AccelerateDecelerateInterpolator());
		mScroller.set(vp, scroller);
	} catch (Exception e)
	{
	}

}

/**
 * 设置当前的指示器
 */
private void setCurrentDot(int currentPosition)
{
	// Walks every dot and marks only the one whose index equals currentPosition; an index beyond
	// the dot count leaves all dots normal.
	for (int i = 0; i < dotIvs.size(); i++)
	{
		dotIvs.get(i).setImageResource(i == currentPosition ? dotSelect : dotNormal);
	}

}

}
