/*
 * Abstract base for a home screen fragment that fetches home-page content and banners, then builds
 * a music strip, article rows and a banner pager from them. load starts a CommonTask that calls
 * back into before, execute and after. execute makes two posts, stores the parsed lists in fields
 * and calls setValue, which posts the view building to the handler. Taps open the music player or
 * an article screen with TYPE_MUSIC or TYPE_ARTICLE as the request code, and a returned result
 * intent starts load again. initSlide and the inflater, layout and text view fields must be set
 * before results arrive, because the posted runnable uses them without null checks.
 */
package com.solderio.common.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.solderio.common.ab.view.AbOnItemClickListener;
import com.solderio.common.ab.view.AbSlidingPlayView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：首页
 */
public abstract class HomeFragmentAbs extends BaseFragment implements View.OnClickListener,
        CommonTask.IAsyncListener {

    /**
     * Replaced wholesale by execute with the lists from the home response; setArticles,
     * setMusicLayout and gotoMusic(int, Music) read whatever list is current.
     */
    protected ArrayList<Article> docs = new ArrayList<Article>(); //新闻
    protected ArrayList<Music> musices = new ArrayList<Music>(); //音乐
    protected ArrayList<Notice> notices = new ArrayList<Notice>(); //通知
    protected int index = 0;
    protected TextView[] txtTitle;
    /**
     * Replaced by execute with the banner response's list before setValue runs, so initViewPager
     * and the pager click handler see the new banners.
     */
    protected ArrayList<Banner> bannerList = new ArrayList<Banner>();
    /**
     * Set only by setBanner, to the number of banners handed to the slide widget.
     */
    protected int count;
    protected SlideWidget sildeWidget;
    protected RelativeLayout sildeshowLayout;
    protected LinearLayout articleLayout;
    protected LinearLayout musicLayout;
    protected TextView recommendTxt;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the two must
     * stay distinct.
     */
    protected final int TYPE_MUSIC = 2;
    protected final int TYPE_ARTICLE = 3;
    protected LayoutInflater inflater;
    protected CommonTask commonTask;
    protected HorizontalScrollView horizontalScrollView;

    /**
     * Left empty; reloading goes through load instead.
     */
    @Override
    protected void refresh(String... params) {
    }


    protected void load() {
        log.error(TAG, "guocj-load", new Exception());
        // An AsyncTask instance can run only once, so a new task is made when none exists or the
        // last one finished; a call while a task is pending or running is ignored, which prevents
        // overlapping loads.
        if (commonTask == null || commonTask.getStatus() == AsyncTask.Status.FINISHED) {
            commonTask = new CommonTask(this);
            commonTask.execute();
        }
    }


    protected Handler handler = new Handler();
    protected AbSlidingPlayView viewPager = null;

    protected ArrayList<View> allListView = new ArrayList<View>();

    /**
     * Must run before any results are posted, since initViewPager uses viewPager without a null
     * check.
     */
    public void initSlide(View view) {
        viewPager = (AbSlidingPlayView) view.findViewById(R.id.viewPager_menu);
        viewPager.setPlayType(1);
        viewPager.setSleepTime(10000);
    }

    /**
     * 显示详情
     */
    protected void gotoDetail(Banner banner) {
        // Banner types are matched case-insensitively; a banner of any other type does nothing
        // when tapped.
        if ("MUSIC".equalsIgnoreCase(banner.type)) {
            gotoMusic(banner);
        } else if ("DOCUMENT".equalsIgnoreCase(banner.type)) {
            gotoArticle(banner);
        }
    }

    void gotoArticle(Banner banner) {
        try {
            // banner.content is written out as JSON and read back as an Article, turning the
            // generic map into the typed model. A failure in either step, or a null result, lands
            // in the catch, and nothing is opened.
            String json = GsonUtil.obj2Json(banner.content, HashMap.class);
            Article obj = GsonUtil.json2Obj(json, Article.class);
            // Only an isFromHtml value of exactly "Y" opens ArticlesActivity; any other value,
            // null included, opens ArticleDetailsActivity.
            if (TextUtils.equals("Y", obj.isFromHtml)) {
                Intent intent = new Intent();
                intent.putExtra("ACTION_SEND_DATA_KEY", obj);
                intent.setClass(context, ArticlesActivity.class);
                startActivityForResult(intent, TYPE_ARTICLE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("ACTION_SEND_DATA_KEY", obj);
                intent.setClass(context, ArticleDetailsActivity.class);
                startActivityForResult(intent, TYPE_ARTICLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void gotoMusic(Banner banner) {
        try {
            String json = GsonUtil.obj2Json(banner.content, HashMap.class);
            // Converted the same way as gotoArticle; the player then gets a one-item list, so the
            // start position passed below is 0.
            Music m = GsonUtil.json2Obj(json, Music.class);
            ArrayList<Music> list = new ArrayList<>();
            list.add(m);
            Intent intent = new Intent();
            intent.putExtra("list", list);
            intent.putExtra("control", "listClick");
            intent.putExtra("musicId_1", 0);
            intent.putExtra("ACTION_SEND_DATA_KEY", m);
            intent.setClass(context, MusicPlayerActivity.class);

            startActivityForResult(intent, TYPE_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is shown only when a network connection exists; otherwise only the tip is
     * shown. Any open dialog is closed first so repeated loads don't stack dialogs.
     */
    @Override
    public void before() {
        if (!isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else {
            GmfLoadingDialogUtil.closeLoadingDialog();
            GmfLoadingDialogUtil.showLoadingDialog(context, getResources()
                    .getString(R.string.tip_loading), true);
        }
    }

    /**
     * If either post returns an empty body, null is returned before any field changes, and the
     * screen keeps its old content.
     */
    @Override
    public Result execute(Object... params) {
        log.error(TAG, "guocj-execute", new Exception());
        HashMap<String, Object> p = new HashMap<String, Object>();
        String url = ServerBaseHelper.ACTION_QUERY_MAIN_INFO;
        String json = babyController.post(url, p);
        if (TextUtils.isEmpty(json)) return null;
        Type type = new TypeToken<HomeResult<HomeResult.PageInfo>>() {
        }.getType();
        // If parsing fails, an empty HomeResult takes its place, and the raw JSON is still kept as
        // its message.
        HomeResult result = GsonUtil.json2Obj(json.trim(), type);
        if (result == null) {
            result = new HomeResult();
        }
        result.setRetMsg(json);

        url = ServerBaseHelper.ACTION_BANNER_QUERY_BANNERS;
        json = babyController.post(url, p);
        if (TextUtils.isEmpty(json)) return null;
        BannerResult menuResult = GsonUtil.json2Obj(json.trim(), BannerResult.class);
        // A failed banner parse falls back to an empty BannerResult, whose banners then become
        // bannerList.
        if (menuResult == null) menuResult = new BannerResult();
        bannerList = menuResult.banners;
        log.error(TAG, "guocj-execute--getResult");
        if (result instanceof HomeResult) {
            HomeResult data = (HomeResult) result;
            // The lists and the posted view rebuild change only when the response carries
            // mainPageInfo; otherwise the old views stay.
            if (data.mainPageInfo != null) {
                docs = data.mainPageInfo.docs;
                musices = data.mainPageInfo.musices;
                notices = data.mainPageInfo.notices;
                setValue();
            }
        }
        return result;
    }

    /**
     * Closes the loading dialog that before opened; the result itself isn't used here.
     */
    @Override
    public void after(Result result) {
        log.error(TAG, "guocj-after", new Exception());
        GmfLoadingDialogUtil.closeLoadingDialog();
    }

    protected void setValue() {
        // Posting runs the view work on the looper of the thread that created the handler, in this
        // order, after execute has already replaced the lists and bannerList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setMusicLayout();
                setArticles();
                initViewPager();
            }
        });
    }

    /**
     * Auto-play starts only with two or more banners, since a single slide has nothing to cycle
     * to.
     */
    private void setBanner() {
        count = bannerList.size();
        sildeWidget.setSlideList(bannerList);
        if (count > 1) sildeWidget.startSildeShow();
    }

    /**
     * 设置音乐列表布局
     */
    protected void setMusicLayout() {
        musicLayout.removeAllViews();
        // For example, five songs give the header 今日推荐歌单(5首); a null list gives the (0首) suffix
        // and no items.
        String recommendStr = "今日推荐歌单";
        if (musices == null) recommendStr += "(0首)";
        else recommendStr += "(" + musices.size() + "首)";
        recommendTxt.setText(recommendStr);
        if (musices != null) {
            // Three items share the screen, and each has 10-pixel margins on both sides, so 60
            // pixels are taken off. For example, screenWidth 1080 gives (1080 - 60) / 3 = 340 per
            // item.
            int width = (screenWidth - (10 * 2) * 3) / 3;
            for (int i = 0; i < musices.size(); i++) {
                final Music music = musices.get(i);
                // Captured per item so the click handler passes that item's position in musices.
                final int index = i;
                View layout = inflater.inflate(R.layout.widget_music, null);
                TextView music_title = (TextView) layout.findViewById(R.id.title);
                TextView singger = (TextView) layout.findViewById(R.id.singger);
                ImageView image = (ImageView) layout.findViewById(R.id.image);
                ImageView hq = (ImageView) layout.findViewById(R.id.hq);
                music_title.setText(music.title);
                singger.setText(music.singer);
                // The cover image is requested only when the item has a picture id; otherwise the
                // image view keeps its inflated content.
                if (!TextUtils.isEmpty(music.picId)) {
                    String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + music.picId;
                    imageLoader.displayImage(url, image, ImageTool.getOptionMusic());
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMusic(index, music);
                    }
                });
                // A screen narrower than 60 pixels makes width negative, and the item then fills
                // the parent width instead.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width < 0 ? LinearLayout.LayoutParams.MATCH_PARENT : width, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 0, 10, 10);
                layout.setLayoutParams(lp);
                musicLayout.addView(layout);
            }
        }
    }

    /**
     * Passes the whole current musices list with the tapped position, so the player starts at that
     * song.
     */
    protected void gotoMusic(int index, Music music) {
        Intent intent = new Intent();
        intent.putExtra("list", musices);
        intent.putExtra("control", "listClick");
        intent.putExtra("musicId_1", index);
        intent.putExtra("ACTION_SEND_DATA_KEY", music);
        intent.setClass(context, MusicPlayerActivity.class);
        startActivityForResult(intent, TYPE_MUSIC);
    }


    protected void setArticles() {
        articleLayout.removeAllViews();
        // Without docs no rows are built. Type "1" gets the image grid and any other type gets the
        // single-image layout. setFirst and setSecond add the view to articleLayout themselves.
        if (docs == null) return;
        for (Article article : docs) {
            View view = null;
            // Type "0" uses item_article_list_1 and the fallback uses item_article_list_3, while
            // both are filled by setFirst.
            if (TextUtils.equals(article.type, "0")) {
                view = inflater.inflate(R.layout.item_article_list_1, null);
                setFirst(view, article);
            } else if (TextUtils.equals(article.type, "1")) {
                view = inflater.inflate(R.layout.item_article_list_2, null);
                setSecond(view, article);
            } else {
                view = inflater.inflate(R.layout.item_article_list_3, null);
                setFirst(view, article);
            }
        }
    }

    private void setFirst(View view, final Article article) {
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.care_selection_title);
        TextView memo1 = (TextView) view.findViewById(R.id.line_text1);
        TextView memo3 = (TextView) view.findViewById(R.id.line_text3);
        // Only the first attachment is used here. It becomes the image only when it is an Integer
        // file id; otherwise the image view is left as inflated.
        ArrayList list = article.attachments;

        title.setText(article.title);
        memo1.setText(article.subTitle);
        // HTML tags are stripped so the description shows as plain text.
        memo3.setText(StringUtil.removeAllHtmlTags(article.description));
        if (list != null && list.size() > 0) {
            Object obj = list.get(0);
            if (obj instanceof Integer) {
                int imgId = (Integer) obj;
                String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + imgId;
                imageLoader.displayImage(url, image, ImageTool.getOptionsLoading());
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoArticleDetail(article);
            }
        });
        articleLayout.addView(view);
    }

    /**
     * Same routing as gotoArticle: exactly "Y" opens ArticlesActivity and anything else opens
     * ArticleDetailsActivity.
     */
    protected void gotoArticleDetail(Article article) {
        if (TextUtils.equals("Y", article.isFromHtml)) {
            Intent intent = new Intent();
            intent.putExtra("ACTION_SEND_DATA_KEY", article);
            intent.setClass(context, ArticlesActivity.class);
            startActivityForResult(intent, TYPE_ARTICLE);
        } else {
            Intent intent = new Intent();
            intent.putExtra("ACTION_SEND_DATA_KEY", article);
            intent.setClass(context, ArticleDetailsActivity.class);
            startActivityForResult(intent, TYPE_ARTICLE);
        }
    }

    private void setSecond(View view, final Article article) {
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        TextView title = (TextView) view.findViewById(R.id.care_selection_title);
        TextView memo1 = (TextView) view.findViewById(R.id.line_text1);
        TextView memo2 = (TextView) view.findViewById(R.id.line_text2);
        TextView memo3 = (TextView) view.findViewById(R.id.line_text3);
        ArrayList list = article.attachments;

        title.setText(article.title);
        memo1.setText(article.subTitle);
        memo3.setText(StringUtil.removeAllHtmlTags(article.description));
        setGridView(gridView, list, article);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoArticleDetail(article);
            }
        });
        // A tap on a grid cell opens the same article as a tap on the row, since the grid would
        // otherwise take those touches.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                gotoArticleDetail(article);
            }
        });
        articleLayout.addView(view);
    }

    private void setGridView(GridView gridView, ArrayList list, Article article) {
        int lineInterval = 5;
        int leftMargin = 4;
        int col = 3;
        // Three columns share the screen minus two line gaps and two side margins. For example,
        // screenWidth 1080 gives (1080 - 10 - 8) / 3 = 354.
        int width = (screenWidth - lineInterval * 2 - leftMargin * 2) / col;
        gridView.setVerticalScrollBarEnabled(false);
        if (list == null || list.isEmpty()) {
            // 没有图片时用占位项填满两行
            ArrayList<Integer> imageList = new ArrayList<>();
            imageList.add(-1);
            imageList.add(-1);
            imageList.add(-1);
            imageList.add(-1);
            imageList.add(-1);
            imageList.add(-1);
            HomePageImageAdapter adapter = new HomePageImageAdapter(context, imageList, width, article);
            gridView.setAdapter(adapter);
            // Two rows are 2 * width + 10, so 718 pixels for a 354-pixel cell.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, width * 2 + lineInterval * 2);
            gridView.setLayoutParams(lp);
        } else {
            ArrayList imageList = new ArrayList();
            // Lists longer than five are cut to the first six, which fill two full rows.
            if (list.size() > 5) {
                for (int i = 0; i < 6; i++) {
                    Object obj = list.get(i);
                    imageList.add(obj);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, width * 2 + lineInterval * 2);
                gridView.setLayoutParams(lp);
            } else if (list.size() > 3) {
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    imageList.add(obj);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, width * 2 + lineInterval * 2);
                gridView.setLayoutParams(lp);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    imageList.add(obj);
                }
                // One to three images are padded with -1 entries up to three, and the grid is one
                // row tall, for example 354 + 10 = 364.
                for (int i = list.size(); i < 3; i++) {
                    imageList.add(-1);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, width + lineInterval * 2);
                gridView.setLayoutParams(lp);
            }
            HomePageImageAdapter adapter = new HomePageImageAdapter(context, imageList, width, article);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug(TAG, "guocj-onActivityResult");
        switch (requestCode) {
            case TYPE_MUSIC:
                // A reload happens only when the opened screen returned a result intent, whatever
                // the result code; both request codes act the same.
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
        log.info("result:", "requestCode: " + requestCode + " resultCode: " + resultCode);
    }


    @Override
    public void onDestroy() {
        // The running task is cancelled with interruption, and the reference is cleared so a later
        // load starts a new task.
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
        super.onDestroy();

    }


    private void initViewPager() {
        // The page list is rebuilt from scratch on every load, so old banner pages aren't reused.
        if (allListView != null) {
            allListView.clear();
            allListView = null;
        }

        allListView = new ArrayList<>();

        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();

        // Each page image is as wide as the screen and dimen_200 tall.
        int height = context.getResources().getDimensionPixelSize(R.dimen.dimen_200);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels, height);
        try {
            // If one banner fails, the catch ends the loop, and the pager gets only the pages
            // built before it.
            for (int i = 0; i < bannerList.size(); i++) {
                // 填充每页的内容
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.pic_item, null);
                ImageView pic_item = (ImageView) view
                        .findViewById(R.id.pic_item);
                pic_item.setLayoutParams(lp);
                Banner banner = bannerList.get(i);
                String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + banner.picId;
                ImageLoader.getInstance().displayImage(url, pic_item, ImageTool.getOptionsBanner());
                allListView.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addViews(allListView);

        //根据要播放的个数来确定
        if(bannerList.size()>1) viewPager.startPlay();
        viewPager.setOnItemClickListener(new AbOnItemClickListener() {

            @Override
            public void onClick(int position) {
                try {
                    log.debug(TAG, "position: " + position);
                    // The banner is looked up in bannerList when the tap happens, so it reflects
                    // the most recent load; an out-of-range position is caught and ignored.
                    Banner banner = bannerList.get(position);
                    gotoDetail(banner);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
