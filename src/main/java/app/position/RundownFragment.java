/*
 * Shows two tabbed child pages, a quote board and a deal-detail page, in a pager that cannot be
 * swiped, for the contract chosen in the hosting MarketActivity. initViews registers a touch
 * interceptor with the activity so that a fling switches to an adjacent contract, reuses any child
 * fragments the child fragment manager already holds, and builds the pager. Market data passed to
 * dispatchMarketData goes to both children. refreshData reads the contract from the activity,
 * subscribes it on the market session and hands it to both children. onDestroy removes the
 * interceptor again.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.adapter.TabPagerAdapter;
import app.ui.dialog.SessionManager;
import app.util.ImageLoader2;

import com.dalhwkhw.moni.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garrorix.smstar.Activity.MarketActivity;
import com.garrorix.smstar.Units.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import marketfront.api.Models.RspMarketContractOuterClass.RspMarketContract;
import marketfront.api.Models.SendMarketResposeOuterClass.SendMarketRespose;

public class RundownFragment extends BaseFragment {

	private String[] tabTitles;
	private RundownItemFragment quoteFragment;
	private DealDetailFragment detailFragment; 

	@ViewInject(R.id.tab_layout)
	private SlidingTabLayout tabLayout;
	@ViewInject(R.id.timeline_viewpager)
	private CustomViewPager viewPager;
	@ViewInject(R.id.iv_cover)
	private ImageView coverImage;
	@ViewInject(R.id.ll_content)
	private LinearLayout contentLayout;



	private GestureDetector gestureDetector;
	private GestureListener gestureListener = new GestureListener();
	private MarketActivity.TouchInterceptor touchListener;
	private Context context;
	private List<Fragment> fragments;

	private RspMarketContract contract;
	private TabPagerAdapter pagerAdapter;

	private Bitmap snapshot;

	/**
	 * When Android recreates this fragment it uses the no-argument constructor, so contract stays
	 * null until refreshData reads it from the activity.
	 */
	@SuppressLint("ValidFragment")
	public RundownFragment(RspMarketContract contract) {
		super();
		this.contract = contract;
	}

	public RundownFragment() {

	}

	@Override
	public void initViews() {
		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		gestureDetector.setIsLongpressEnabled(true);
		touchListener = new MarketActivity.TouchInterceptor() {
			@Override
			public boolean onTouch(MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		((MarketActivity) getActivity()).addTouchListener(touchListener);
		tabTitles = getResources().getStringArray(R.array.tab_rundown);
		fragments = new ArrayList<>();
		quoteFragment = null;
		detailFragment = null;
		// Children found in the child fragment manager are reused, so the fields that later
		// receive contracts and market data point at the attached instances and not at fresh
		// copies.
		for (Fragment restored : getChildFragmentManager().getFragments()) {
			if (restored instanceof RundownItemFragment) {
				quoteFragment = (RundownItemFragment) restored;
			} else if (restored instanceof DealDetailFragment) {
				detailFragment = (DealDetailFragment) restored;
			}
		}
		if (quoteFragment == null) {
			quoteFragment = new RundownItemFragment();
		}
		if (detailFragment == null) {
			detailFragment = new DealDetailFragment(contract);
		}
		fragments.add(quoteFragment);
		fragments.add(detailFragment);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
		viewPager.setAdapter(pagerAdapter);
		// Two is the total page count, so neither page's view is released while the other tab is
		// shown.
		viewPager.setOffscreenPageLimit(2);
		//禁止viewpager的滑动事件
		viewPager.setScanScroll(false);
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void initData() {
		context = getContext();
	}

	@Override
	protected void refreshData() {
		// When the fragment is detached, the subscription is skipped but both children still get
		// the cached contract. A null contract from the activity stops the whole refresh.
		if(getActivity()!=null){
			contract = ((MarketActivity) getActivity()).getContract();
			if(null==contract){
				return;
			}
			SessionManager.getInstance().getMarketSession().subscribe(contract.getExchangeNo(),
					contract.getCommodityNo(),
					contract.getContractNo());
		}
		quoteFragment.setContract(contract);
		detailFragment.refreshContract(contract);
	}
	/**
	 * The same list goes to both children. The null checks allow calls that arrive before
	 * initViews has created them.
	 */
	public void dispatchMarketData(List<SendMarketRespose> marketResponseList) {
		if (null != quoteFragment) {
			quoteFragment.postMarketData(marketResponseList);
		}

		if (null != detailFragment) {
			detailFragment.postMarketList(marketResponseList);
		}

	}
	/**
	 * A resId of -1 skips the cover effect and only refreshes. Any other value freezes the current
	 * content into a bitmap shown over it while ImageLoader2 animates that resource, and then
	 * refreshes with the new contract.
	 */
	public void updateContractImage(RspMarketContract contract, int resId) {
		this.contract = contract;
		if (resId != -1) {

			// RGB_565 takes 2 bytes per pixel, so a 1080x1500 content area needs 1080*1500*2 =
			// 3,240,000 bytes.
			snapshot =Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(snapshot);
			contentLayout.draw(canvas);
			coverImage.setImageBitmap(snapshot);
			coverImage.setVisibility(View.VISIBLE); 
			ImageLoader2.getInstance().playCoverAnimation(coverImage, resId);
			//只是提醒一下GC要进行垃圾回收,但究竟多长时间启动就不清楚了
			System.gc();
		}
		refreshData();
	}

	/**
	 * Only flings act. Every other callback returns false or does nothing, so those events are not
	 * consumed.
	 */
	public class GestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Only the sign of the vertical velocity is checked. An upward fling (negative) calls
			// switchAdjacentContract(0, 1), and anything else, including a purely horizontal fling
			// with velocityY 0, calls (0, 0).
			if (velocityY < 0) {
				((MarketActivity) getActivity()).switchAdjacentContract(0, 1);
			} else {
				((MarketActivity) getActivity()).switchAdjacentContract(0, 0);
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRecycled check prevents recycling the same bitmap twice.
		if (snapshot!=null && !snapshot.isRecycled()) {
			snapshot.recycle();
		}
		((MarketActivity) getActivity()).removeTouchListener(touchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-subscribes with the cached contract, which comes from the constructor or the last
		// refreshData, each time the fragment resumes.
		if (contract==null ||getActivity()==null) {
			return;
		}
		SessionManager.getInstance().getMarketSession().subscribe(contract.getExchangeNo(), contract.getCommodityNo(), contract.getContractNo());
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View myView = inflater.inflate(R.layout.rundownlayout, null);
		ViewUtils.inject(this, myView);
		return myView;
	}
}
