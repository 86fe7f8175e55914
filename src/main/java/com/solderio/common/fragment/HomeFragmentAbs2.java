/*
 * Loads the home screen's data in the background and builds three sections from it: a banner slide
 * show, a row of recommended music tiles and a list of article cards. load creates a CommonTask
 * with this fragment as its listener. before shows a loading dialog, or only a network tip when
 * offline. execute posts the main-info and banner requests and parses both, and after copies the
 * parsed lists and calls setValue to rebuild every section. initSlide has to run before any result
 * arrives, because setBanner reuses the SlideWidget it creates. Tapping a banner, tile or card
 * opens a player or article screen, and a returned Intent from those screens triggers load again.
 */
package com.solderio.common.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.adapter.HomePageImageAdapter;
import com.solderio.common.model.Article;
import com.solderio.common.model.Banner;
import com.solderio.common.model.Music;
import com.solderio.common.model.Notice;
import com.solderio.common.model.result.BannerResult;
import com.solderio.common.model.result.HomeResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.override.SlideWidget;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class HomeFragmentAbs2 extends BaseFragment implements View.OnClickListener, CommonTask.IAsyncListener {
	
	/**
	 * Used to inflate every music tile and article card; it is never assigned in this class, so it
	 * must be set before after runs.
	 */
	protected LayoutInflater inflater;
    protected RelativeLayout sildeshowLayout;
    protected LinearLayout musicLayout;
    protected TextView recommendTxt;
    protected LinearLayout articleLayout;
    protected HorizontalScrollView horizontalScrollView;
	protected SlideWidget sildeWidget;
	protected TextView[] txtTitle;
	protected int count;

	/**
	 * The task currently or last run; load checks it to avoid parallel requests, and onDestroy
	 * cancels it.
	 */
	protected CommonTask commonTask;
    /**
     * after replaces these three lists with the parsed ones, which may be null; setMusicLayout and
     * setArticles check for that.
     */
    protected ArrayList<Article> docs = new ArrayList<Article>();
    protected ArrayList<Music> musices = new ArrayList<Music>();
    protected ArrayList<Notice> notices = new ArrayList<Notice>();
    protected int index = 0;
    /**
     * execute replaces this with the parsed banners. initSlide hands the list present at that time
     * to the SlideWidget, and setBanner later hands over the new one.
     */
    protected ArrayList<Banner> bannerList = new ArrayList<>();
    
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	protected final int TYPE_MUSIC = 1;
	protected final int TYPE_ARTICLE = 2;

    @Override
    protected void refresh(String... params) {
    }

    /**
     * Starts a new task only when none exists or the previous one has FINISHED, so calls made
     * while a task is pending or running are ignored. A new CommonTask is built each time because
     * an AsyncTask can execute only once.
     */
    protected void load() {
    	log.error(TAG,"jdoe-load",new Exception());
        if ((commonTask == null) || (commonTask.getStatus() == AsyncTask.Status.FINISHED)) {
            commonTask = new CommonTask(this);
            commonTask.execute();
        }
    }
    
    /**
     * Builds a SlideWidget that fills sildeshow_layout, with icon_no_pic as its fallback image.
     * Sliding starts only with at least two banners: one banner stays still, two or more rotate.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public void initSlide(View view) {
		sildeshowLayout = (RelativeLayout) view.findViewById(R.id.sildeshow_layout);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.alignWithParent = true;
		SlideWidget.OnClickCallback clickCallback = new SlideWidget.OnClickCallback() {
			@Override
			public void onClick(View convertView, Banner banner) {
				gotoDetail(banner);
			}
		};
		sildeWidget = new SlideWidget(context, bannerList, R.drawable.icon_no_pic,clickCallback);
		sildeWidget.setLayoutParams(params);
		sildeshowLayout.addView(sildeWidget);
		count = bannerList.size();
		if(bannerList.size() > 1) {
			sildeWidget.startSildeShow();
		}
		txtTitle = new TextView[count];
	}
	
	/**
	 * The banner type is compared ignoring case; types other than MUSIC and DOCUMENT do nothing.
	 */
	protected void gotoDetail(Banner banner) {
		if("MUSIC".equalsIgnoreCase(banner.type)) {
			gotoMusic(banner);
		} else if("DOCUMENT".equalsIgnoreCase(banner.type)) {
			gotoArticle(banner);
		}
	}
	
	/**
	 * banner.content is serialized to JSON as a HashMap and parsed back into an Article, which
	 * turns the generic map into the model. It starts with context.startActivity, unlike
	 * gotoArticleDetail, so nothing comes back and the page does not reload.
	 */
	void gotoArticle(Banner banner) {
		try {
			String str = GsonUtil.obj2Json(banner.content, HashMap.class);
			Article obj = GsonUtil.json2Obj(str, Article.class);
			if (TextUtils.equals("Y", obj.isFromHtml)) {
				Intent intent = new Intent();
				intent.putExtra("ACTION_SEND_DATA_KEY", obj);
				intent.setClass(context, ArticlesActivity.class);
				
				context.startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("ACTION_SEND_DATA_KEY", obj);
				intent.setClass(context, ArticleDetailsActivity.class);
				
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts banner.content into a Music the same way gotoArticle does. It hands the player a
	 * one-item list with position 0 and starts it for a TYPE_MUSIC result.
	 */
	void gotoMusic(Banner banner) {
		try {
			String str = GsonUtil.obj2Json(banner.content, HashMap.class);
			Music obj = GsonUtil.json2Obj(str, Music.class);
			ArrayList<Music> list = new ArrayList<Music>();
			list.add(obj);
			Intent intent = new Intent();
			intent.putExtra("list", list);
			intent.putExtra("control", "listClick");
			intent.putExtra("musicId_1", 0);
			intent.putExtra("ACTION_SEND_DATA_KEY", obj);
			intent.setClass(context, MusicPlayerActivity.class);
			startActivityForResult(intent, TYPE_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void before() {
        if (!isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else {
            //显示进度对话框
            GmfLoadingDialogUtil.closeLoadingDialog();
            GmfLoadingDialogUtil.showLoadingDialog(context, getResources().getString(R.string.tip_loading),true);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Result execute(Object... params) {
    	log.error(TAG,"jdoe-execute",new Exception());
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        String retStr = babyController.post(ServerBaseHelper.ACTION_QUERY_MAIN_INFO, paramsMap);
        HomeResult<HomeResult.PageInfo> result = null;
        if (!TextUtils.isEmpty(retStr)) {
            Type type = new TypeToken<HomeResult<HomeResult.PageInfo>>() {
            }.getType();
            result = GsonUtil.json2Obj(retStr.trim(), type);
            if (result == null) {
				result = new HomeResult<HomeResult.PageInfo>();
		    }
            
            result.setRetMsg(retStr);
            
        }else{
        	return null;
        }
        String retStr1 = babyController.post(ServerBaseHelper.ACTION_BANNER_QUERY_BANNERS, paramsMap);
        if (!TextUtils.isEmpty(retStr1)) {
        	BannerResult result1 = GsonUtil.json2Obj(retStr1.trim(), BannerResult.class);
        	// An unparseable banner response falls back to an empty BannerResult, and bannerList
        	// takes its banners field.
        	if (result1 == null) result1 = new BannerResult();
        	bannerList = result1.banners;
        }else{
        	return null;
        }
        return result;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public void after(Result result) {
    	log.error(TAG,"jdoe-after",new Exception());
        if ((result != null) && (result instanceof HomeResult)) {
            HomeResult<HomeResult.PageInfo> model = (HomeResult<HomeResult.PageInfo>) result;
            HomeResult.PageInfo info = model.mainPageInfo;
            if (info != null) { 
            	docs = info.docs;
            	musices = info.musices;
            	notices = info.notices;
            	setValue();
            }
        }
        GmfLoadingDialogUtil.closeLoadingDialog();
    }
    
    /**
     * Each section clears or resets its own views, so calling this again after a reload replaces
     * the content instead of appending to it.
     */
    protected void setValue() {
		setMusicLayout();
		setArticles();
		setBanner();
	}
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void setBanner() {
		count = bannerList.size();
		
		sildeWidget.setSlideList(bannerList);
        if(bannerList.size() > 1) {
        	sildeWidget.startSildeShow();
        }
	}

	
	/**
	 * Clears the row and rebuilds one tile per song. The header shows the count, for example
	 * 今日推荐歌单(3首) for three songs, or (0首) when the list is null.
	 */
	protected void setMusicLayout() {
		musicLayout.removeAllViews();
		String title = musices == null ? "今日推荐歌单(0首)" : "今日推荐歌单(" + musices.size() + "首)" ;
		recommendTxt.setText(title);
		if(musices != null) {
			// Three tiles per row: each tile has 10 left and 10 right margin, 60 in total, so for
			// a width of 1080 each tile is (1080 - 60) / 3 = 340. A negative result falls back to
			// MATCH_PARENT.
			int tmpWidth = ((screenWidth - 60) / 3 );
			for(int i = 0;i<musices.size();i++){
				final Music music = musices.get(i);
				// This local copy of the position shadows the field and is captured by the click
				// listener, so tapping the third tile sends musicId_1 = 2 together with the whole
				// list.
				final int index = i;
				View musicInfo = inflater.inflate(R.layout.widget_music, null);
				TextView titleTxt = (TextView) musicInfo.findViewById(R.id.title);
				TextView singerTxt = (TextView) musicInfo.findViewById(R.id.singger);
				ImageView imageView = (ImageView) musicInfo.findViewById(R.id.image);
				@SuppressWarnings("unused")
				ImageView HqView = (ImageView) musicInfo.findViewById(R.id.hq);
				titleTxt.setText(music.title);
				singerTxt.setText(music.singer);
				
				if (!TextUtils.isEmpty(music.picId)) {
					// The cover is fetched by picId from the download endpoint; without a picId
					// the tile keeps its layout's default image.
					String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + music.picId;
					imageLoader.displayImage(url, imageView, ImageTool.getOptionMusic());
				}
				
				musicInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("list", musices);
						intent.putExtra("control", "listClick");
						intent.putExtra("musicId_1", index);
						intent.putExtra("ACTION_SEND_DATA_KEY", music);
						intent.setClass(context, MusicPlayerActivity.class);
						startActivityForResult(intent, TYPE_MUSIC);
					}
				});
				 
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tmpWidth < 0 ? LinearLayout.LayoutParams.MATCH_PARENT : tmpWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 10, 10);
				musicInfo.setLayoutParams(params);
				musicLayout.addView(musicInfo);
			}
		}
	}
	
	protected void setArticles() {
		// The container is emptied first, so a null docs list leaves no cards.
		articleLayout.removeAllViews();
		if(docs == null) return;
		for(final Article article:docs){
			View articleContent = null;
			// Type "0" and any unknown type use the single-image card binder with different
			// layouts, and type "1" uses the image-grid binder. Each binder adds its view to
			// articleLayout itself.
			if(TextUtils.equals(article.type, "0")){
				articleContent = inflater.inflate(R.layout.item_article_list_1, null);
				setFirst(articleContent,article);
			}else if(TextUtils.equals(article.type, "1")){
				articleContent = inflater.inflate(R.layout.item_article_list_2, null);
				setSecond(articleContent,article);
			}else{
				articleContent = inflater.inflate(R.layout.item_article_list_3, null);
				setFirst(articleContent,article);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void setFirst(View articleContent, final Article obj) {
		ImageView imageView = (ImageView) articleContent.findViewById(R.id.image);
		TextView title = (TextView) articleContent.findViewById(R.id.care_selection_title);
		TextView lineText1 = (TextView) articleContent.findViewById(R.id.line_text1);
		TextView lineText2 = (TextView) articleContent.findViewById(R.id.line_text2);
		TextView lineText3 = (TextView) articleContent.findViewById(R.id.line_text3);
		
		ArrayList ids = obj.attachments;
		title.setText(obj.title);
		lineText1.setText(obj.subTitle);
		// HTML tags are stripped so the summary shows as plain text.
		lineText3.setText(StringUtil.removeAllHtmlTags(obj.description));
		
		if(ids != null && ids.size() > 0){
			Object idObj = ids.get(0);
			if (idObj instanceof Integer) {
				int id = (Integer) idObj;
				String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + id;
				imageLoader.displayImage(url, imageView, ImageTool.getOptionsLoading());
			}
		}
		
		articleContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArticleDetail(obj);
			}
		});
		articleLayout.addView(articleContent);
	}

	/**
	 * Started for a TYPE_ARTICLE result, so a returned Intent reloads the page. isFromHtml "Y"
	 * chooses ArticlesActivity, and anything else chooses ArticleDetailsActivity.
	 */
	protected void gotoArticleDetail(Article obj) {
		if (TextUtils.equals("Y", obj.isFromHtml)) {
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", obj);
			intent.setClass(context, ArticlesActivity.class);
			startActivityForResult(intent, TYPE_ARTICLE);
		}else{
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", obj);
			intent.setClass(context, ArticleDetailsActivity.class);
			startActivityForResult(intent, TYPE_ARTICLE);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void setSecond(View articleContent, final Article obj) {
		GridView imageGridView = (GridView) articleContent.findViewById(R.id.gridview);
		TextView title = (TextView) articleContent.findViewById(R.id.care_selection_title);
		TextView lineText1 = (TextView) articleContent.findViewById(R.id.line_text1);
		TextView lineText2 = (TextView) articleContent.findViewById(R.id.line_text2);
		TextView lineText3 = (TextView) articleContent.findViewById(R.id.line_text3);
		
		ArrayList ids = obj.attachments;
		title.setText(obj.title);
		lineText1.setText(obj.subTitle);
		lineText3.setText(StringUtil.removeAllHtmlTags(obj.description));
		
		setGridView(imageGridView,ids,obj);
		articleContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoArticleDetail(obj);
			}
		});
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemId, long id) {
				gotoArticleDetail(obj);
            }
        });
		articleLayout.addView(articleContent);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setGridView(GridView gridView, ArrayList ids, Article article) {
		int width =(screenWidth - 18) / 3;
		gridView.setVerticalScrollBarEnabled(false);
		if(ids != null && !ids.isEmpty()){
			ArrayList mIds = new ArrayList();
			if(ids.size() > 5){
				for(int i=0;i<6;i++){
					Object obj = ids.get(i);
					mIds.add(obj);
				}
				RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(screenWidth,width*2+10);
				gridView.setLayoutParams(layoutParams);
			}else if(ids.size() > 3){
				for(int i=0;i<ids.size();i++){
					Object obj = ids.get(i);
					mIds.add(obj);
				}
				RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(screenWidth,width*2+10);
				gridView.setLayoutParams(layoutParams);
			}else{
				for(int i=0;i<ids.size();i++){
					Object obj = ids.get(i);
					mIds.add(obj);
				}
				// pad the single row up to three cells with placeholders
				for(int i=ids.size();i<3;i++){
					mIds.add(-1);
				}
				RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(screenWidth,width+10);
				gridView.setLayoutParams(layoutParams);
			}
			HomePageImageAdapter mImageAdapter = new HomePageImageAdapter(context, mIds,width,article);
			gridView.setAdapter(mImageAdapter);
		}else{
			ArrayList<Integer> mIds1 = new ArrayList<Integer>();
			mIds1.add(-1);
			mIds1.add(-1);
			mIds1.add(-1);
			mIds1.add(-1);
			mIds1.add(-1);
			mIds1.add(-1);
			HomePageImageAdapter mImageAdapter = new HomePageImageAdapter(context, mIds1,width,article);
			gridView.setAdapter(mImageAdapter);
			RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(screenWidth,width*2+10);
			gridView.setLayoutParams(layoutParams);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.debug(TAG,"jdoe-onActivityResult");
        // For either request code, the page reloads only when the child screen returned an Intent.
        // A null Intent, or any other code, leaves the content as it is.
        switch (requestCode) {
            case TYPE_MUSIC:
				if (data != null) {

					load();
				}
				break;
			case TYPE_ARTICLE:
				if (data != null) {

					load();
				}
				break;
			default:
				break;
		}
        super.onActivityResult(requestCode, resultCode, data);
        log.info("result:", "requestCode: "+requestCode+" resultCode: "+resultCode);
    }

    @Override
    public void onDestroy() {
        // cancel(true) allows the task's thread to be interrupted. Clearing the reference makes
        // any later load create a fresh task.
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
        super.onDestroy();
    }
}
