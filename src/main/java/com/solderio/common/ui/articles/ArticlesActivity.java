package com.solderio.common.ui.articles;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gm.baby.lib.R;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Article;

/**
 * An article written as a web page (isFromHtml "Y"): the server's page of the article in a
 * WebView, with the favourite and share buttons of the native article screen.
 */
public class ArticlesActivity extends ArticleDetailsAbsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.atv_articles_detail_url);
        init();
        super.onCreate(savedInstanceState);
    }

    private void init() {
        article = (Article) getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
        moreView = findViewById(R.id.icon_more_black);
        shareView = findViewById(R.id.icon_share);
        collectionImage = (ImageView) findViewById(R.id.icon_collection);
        findViewById(R.id.icon_back).setOnClickListener(this);
        moreView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        collectionImage.setOnClickListener(this);
        if (article == null) {
            show("数据加载失败!");
            return;
        }
        setCollect();
        WebView webView = (WebView) findViewById(R.id.articles_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ServerBaseHelper.ACTION_DOC_DETAIL_BY_ID + "?docId=" + article.id);
    }
}
