/*
 * Builds a tab widget: a scrollable header row of head views with a sliding cursor, above a
 * ViewPager of content views, with the two kept in step. Callers add head and content pairs with
 * addTab, then call postInvalidate. That call sizes the cursor, attaches a fresh adapter over
 * contentList and the page listener, and restores the checked index. A head click, a swipe or
 * gotoPage each lead to changeView, which records checkedId, recolors heads, slides the cursor,
 * moves the pager and scrolls the header. The click flag, shared by changeView and the page
 * listener, keeps a pager move that changeView starts from running changeView again.
 */
package com.gm.android.tab.override.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.android.R;
import com.gm.android.tab.callback.IEventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GmfTab extends LinearLayout{
	
	
	private Context context;
	
	/**
	 * Holds the content views; its adapter is replaced on every postInvalidate.
	 */
	private ViewPager viewPager;
	
	/**
	 * These three views come from the inflated widget_tab_head layout, so they exist once a
	 * constructor has run.
	 */
	private RelativeLayout tabHeadLayout;
	private ImageView cursor;
	private RadioGroup headGroup;
	
	private ViewPager.OnPageChangeListener onPageChangeListener;
	/**
	 * Header container, scrolled horizontally by changeView to keep the selected head in view.
	 */
	private SyncHorizontalScrollView horizontalScrollView;
	
	/**
	 * Parallel to contentList: index i of each list belongs to the same tab, and the adapter reads
	 * contentList by that index.
	 */
	private List<View> headList=new ArrayList<View>();
	private List<View>  contentList=new ArrayList<View>();
	/**
	 * An index counts as disabled only while it is a key here; the value is the content view that
	 * was taken out of the pager.
	 */
	private Map<Integer, View> disabledMap = new HashMap<Integer, View>();
	
	/**
	 * Called from head clicks; only success() is ever invoked on either callback.
	 */
	private IEventCallback headEventCallback;
	
	/**
	 * Called from swipes and gotoPage.
	 */
	private IEventCallback contentChangeEventCallback;

	/**
	 * True while changeView moves the pager to another page, so the page change it triggers does
	 * not run changeView a second time.
	 */
	private boolean click=false;
	
	/**
	 * Left edge of the last selected head, used as the start x of the next cursor animation;
	 * begins at 0.
	 */
	private int mCurrentCheckedRadioLeft=0;
	
	/**
	 * Selected tab index; postInvalidate reads it to restore the page and head colors after
	 * rebuilding the adapter.
	 */
	private int checkedId=0;
	
	/**
	 * -2 means unset. Any other value overrides the default; normalTxtColor colors the selected
	 * head, pressedTxtColor all others.
	 */
	private int normalTxtColor=-2;
	
	private int pressedTxtColor=-2;
	
	
	/**
	 * Both constructors run init, so the header and pager exist before any setter is called.
	 */
	public GmfTab(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		init();
	}
	
	public GmfTab(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	
	/**
	 * Takes effect the next time changeHeadColor runs, from changeView or postInvalidate.
	 */
	public void setNormalTxtColor(int normalTxtColor){
		this.normalTxtColor=normalTxtColor;
	}
	
	public void setPressedTxtColor(int pressedTxtColor){
		this.pressedTxtColor=pressedTxtColor;
	}
	
	
	/**
	 * 设置tab栏背景色
	 * @param color
	 */
	public void setHeadLayoutColor(int color){
		tabHeadLayout.setBackgroundColor(color);
	}
	
	/**
	 * 设置游标颜色
	 * @param color
	 */
	public void setCursorColor(int color){
		cursor.setBackgroundColor(color);
	}
	
	public void setCursorVisibility(int visibility){
		cursor.setVisibility(visibility);
	}
	
	/**
	 * 禁用位置为index的子项
	 * @param index
	 */
	public void setDisableItem(int index){
		// Indexes at or past the list size are ignored. The head stays in the header; only the
		// content view leaves the pager.
		if(index < contentList.size()){
			disabledMap.put(index, contentList.get(index));
			viewPager.removeView(contentList.get(index));
		}
	}
	
	/**
	 * 启用位置为index的子项
	 * @param index
	 */
	public void setEnableItem(int index){
		if(index < contentList.size()){
			// Only clears the disabled mark; it does not add the view back to the pager itself.
			disabledMap.remove(index);
		}
	}
	
	@Override
	public void removeAllViews() {
		// After this the header and pager are no longer children of this layout and init is not
		// run again; disabledMap, checkedId and the cursor position are kept.
		headList.clear();
		contentList.clear();
		headGroup.removeAllViews();
		viewPager.removeAllViews();
		super.removeAllViews();
	}
	
	/**
	 * The header is added before the pager, so in this vertical layout it sits on top.
	 */
	private void init(){		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams linearParam=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(linearParam);
		ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = LayoutInflater.from(context);
		horizontalScrollView=(SyncHorizontalScrollView) mInflater.inflate(R.layout.widget_tab_head,null);
		tabHeadLayout=(RelativeLayout) horizontalScrollView.findViewById(R.id.tab_head_layout);
		headGroup=(RadioGroup) horizontalScrollView.findViewById(R.id.tab_head);
		cursor=(ImageView) horizontalScrollView.findViewById(R.id.cursor);
		viewPager=new ViewPager(context);
		viewPager.setLayoutParams(params);
		super.addView(horizontalScrollView);
		super.addView(viewPager);
	}
	
	/**
	 * This form sets no click listener on the head, so that head can only be reached by swiping or
	 * gotoPage.
	 */
	public void addTab(View headView,View contentView){
		this.headList.add(headView);
		this.contentList.add(contentView);
		this.headGroup.addView(headView);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.viewPager.addView(contentView, params);
	}
	
	
	public void setHeadEventCallback( IEventCallback headEventCallback){
		this.headEventCallback=headEventCallback;
	}
	
	
	public void setContentChangeEventCallback(IEventCallback contentChangeEventCallback) {
		this.contentChangeEventCallback = contentChangeEventCallback;
	}


	/**
	 * The listener index is the head count before this head is added, e.g. the third tab gets 2,
	 * which matches its position in headList.
	 */
	public void addTab(View headView,boolean onclicklistener,View contentView){
		if(onclicklistener){
			UmfTabOnClickListener onClickListener=new UmfTabOnClickListener(this.headGroup.getChildCount());
			headView.setOnClickListener(onClickListener);
		}
		this.headList.add(headView);
		this.contentList.add(contentView);
		this.headGroup.addView(headView);
		this.viewPager.addView(contentView);
	}
	
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
		this.onPageChangeListener=onPageChangeListener;
	}
	
	public int getSelectIndex(){
		return this.checkedId;
	}
	
	
	/**
	 * Returns null when checkedId is past the list, e.g. before any tab is added.
	 */
	public View getSelect(){
		return (this.contentList==null||this.checkedId>=this.contentList.size())?null:this.contentList.get(this.checkedId);
	}
	
	@Override
	public void postInvalidate() {
		// Without heads the width division below would divide by zero.
		if(cursor==null||headGroup==null||headGroup.getChildCount()<1){
			super.postInvalidate();
			return;
		}
		ViewGroup.LayoutParams cursorParams=cursor.getLayoutParams();
		int x=getContext().getResources().getDisplayMetrics().widthPixels;
		int y=headGroup.getChildCount();
		// Each head gets an equal share of the screen width, e.g. 1080 px over 4 heads gives a 270
		// px cursor, 5 px high.
		final int width=x/y;
		cursorParams.width=width;
		cursorParams.height=5;
		cursor.setLayoutParams(cursorParams);
		cursor.postInvalidate();
		// A fresh adapter is set on every call, and getItemPosition returns POSITION_NONE, so all
		// pages are rebuilt. Setting it returns the pager to page 0, so the selected page follows.
		viewPager.setAdapter(new UmfTabContentAdapter(this.contentList));
		viewPager.setCurrentItem(this.checkedId);
		// A listener set by the caller replaces the default one, so swipes then no longer reach
		// changeView.
		if(null == this.onPageChangeListener){
			this.onPageChangeListener=new UmfTabOnPageChangeListener();
		}
		viewPager.setOnPageChangeListener(this.onPageChangeListener);
		viewPager.postInvalidate();
		changeHeadColor(this.checkedId);
		super.postInvalidate();
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	public void gotoPage(int index){
		// Ignored while a page change is still being handled.
		if(isEnable(index)&&!click){
			changeView(index, false, contentChangeEventCallback);
		}
	}
	
	/**
	 * Only presence in disabledMap counts.
	 */
	private boolean isEnable(int index){
		View view = disabledMap.get(index);
		return null == view;
	}

	private class UmfTabOnClickListener implements OnClickListener{
		
		/**
		 * Fixed at creation to the position of its head.
		 */
		private int index=0;
		
		public UmfTabOnClickListener(int index){
			this.index=index;
		}
		
		@Override
		public void onClick(View v) {
			if(isEnable(index)){
				changeView(this.index, true, headEventCallback);
			}
		}
		
	}
	
	public  void changeView(int checkedId, boolean isOnClick, IEventCallback eventCallback){
		this.checkedId=checkedId;
		// True only when the pager must move; e.g. pager on 0 and checkedId 2 sets it, then
		// onPageSelected sees it, skips changeView and clears it. When the page is already current
		// no page event fires, so the flag stays false.
		this.click=viewPager.getCurrentItem()!=checkedId;
		if(headGroup!=null&&headGroup.getChildCount()>0){
			// An index with no head skips the visual changes and the pager move, but checkedId is
			// still stored and the callback still fires.
			if(headGroup.getChildAt(checkedId)!=null){
				changeHeadColor(checkedId);
				Log.d("GmfTab", "mCurrentCheckedRadioLeft: "+mCurrentCheckedRadioLeft+" headGroup.getChildAt(checkedId): "+headGroup.getChildAt(checkedId).getLeft());
				TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,headGroup.getChildAt(checkedId).getLeft(), 0, 0);
				translateAnimation.setInterpolator(new LinearInterpolator());
				/**
				 * 使图片停在动画结束时的位置
				 */
				translateAnimation.setDuration(100);
				translateAnimation.setFillAfter(true);
				/** 开始动画 */
				cursor.startAnimation(translateAnimation);
				viewPager.setCurrentItem(checkedId);
				// Stored after the animation starts so the next animation begins where this one
				// ends.
				mCurrentCheckedRadioLeft = headGroup.getChildAt(checkedId).getLeft();
				headGroup.postInvalidate();
				 // Child 1 is read only past index 1. With 270 px heads, selecting index 3 scrolls to
				 // 810 - 270 = 540, leaving one head visible to the left.
				 horizontalScrollView.smoothScrollTo(checkedId>1?headGroup.getChildAt(checkedId).getLeft()-headGroup.getChildAt(1).getLeft():0, 0);
			}
		}
		if(null != eventCallback){
			 eventCallback.success();
		}
	}
	
	/**
	 * Each head must contain a TextView with id tab_content_val; otherwise findViewById returns
	 * null and setTextColor fails.
	 */
	private void changeHeadColor(int index) {
		for(int i=0;i<headList.size();i++){
			View view=headList.get(i);
			TextView headTxt=(TextView) view.findViewById(R.id.tab_content_val);
			if(i==index){
				headTxt.setTextColor(normalTxtColor!=-2?normalTxtColor:getResources().getColor(R.color.tab_orage));
			}else{
				headTxt.setTextColor(pressedTxtColor!=-2?pressedTxtColor:getResources().getColor(R.color.font_gray_2));
			}
		}
	}

	private class UmfTabOnPageChangeListener implements  ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Disabled or out-of-range positions leave the flag and the selection untouched.
			if(isEnable(position)&&null != GmfTab.this.contentList&&GmfTab.this.contentList.size()>position){
				if(!click){
					changeView(position,false,contentChangeEventCallback);
				}
				// Cleared even when changeView was skipped, so the next swipe is handled normally.
				click=false;
			}
		}
		
	}
	
	/**
	 * Pages are the widget's own content views; the adapter only attaches and detaches them.
	 */
	private class UmfTabContentAdapter extends PagerAdapter{

		private List<View> listView;
		
		public  UmfTabContentAdapter(List<View> listView){
			this.listView=listView;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			if(getCount()>position){
				((ViewPager)container).removeView(listView.get(position));
			}
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return null == listView?0:listView.size();
		}

		/**
		 * The view is removed first because addTab already attached it, and adding a view that
		 * still has a parent throws.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).removeView(listView.get(position));
			((ViewPager)container).addView(listView.get(position));
			return listView.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so identity is the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; checkedId restores the page instead.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
	}
	
}
