/*
 * Concrete article detail screen: it reads the Article from the intent, binds its title,
 * description, tag-stripped content and up to two attachment images, and sets the favourite icon
 * before the base class handles clicks. The replace helpers remove whitespace from strings with
 * regular expressions.
 */
package com.solderio.common.ui.articles;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Article;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleDetailsActivity extends ArticleDetailsAbsActivity{

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and init run before super.onCreate, so the views and the article already
		// exist when the base onCreate runs.
		setContentView(R.layout.atv_articles_details);
		init();
		super.onCreate(savedInstanceState);
	}
	
	private void init(){
		article = (Article) getIntent().getSerializableExtra(
				"ACTION_SEND_DATA_KEY");
		// 加载字体
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/fzht.ttf");
		Typeface typeFace2 = Typeface.createFromAsset(context.getAssets(), "fonts/wryh.ttf");
		TextView appNameTxt = (TextView) findViewById(R.id.app_name);
		
		textTitleTxt = (TextView) findViewById(R.id.text_title);
		
		text1Txt = (TextView) findViewById(R.id.text_1);
		
		text2Txt = (TextView) findViewById(R.id.text_2);
		
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);

		
		// 设置字体
		appNameTxt.setTypeface(typeFace);
		textTitleTxt.setTypeface(typeFace2);
		text1Txt.setTypeface(typeFace2);
		text2Txt.setTypeface(typeFace2);
		moreView =   findViewById(R.id.icon_more_black);
		shareView =  findViewById(R.id.icon_share);
		collectionImage = (ImageView) findViewById(R.id.icon_collection);
		setData();
		// 设置监听
		 findViewById(R.id.icon_back).setOnClickListener(this);
		 moreView.setOnClickListener(this);
		 shareView.setOnClickListener(this);
		 collectionImage.setOnClickListener(this);
	}
	
	protected void setData() {
		if(article == null){
			show("数据加载失败!");
			return;
		}
		
		textTitleTxt.setText(article.title);
		// Appending "" turns a null description into the text "null".
		text1Txt.setText(article.description + "");
		
		// Tags are stripped first; then each run of three CRLF pairs followed by a tab shrinks to
		// one CRLF and a tab.
		String c = StringUtil.removeAllHtmlTags(article.content).replaceAll("\r\n\r\n\r\n\t","\r\n\t");
		log.debug(TAG, "devlog-"+c);
		replaceSample(c);
		if(c.startsWith("\r\n\t") || c.startsWith("  ")){
			log.debug(TAG+"devlog", "content2: "+c);
			text2Txt.setText(c);
		}else{
			text2Txt.setText(c);
		}
		List<Integer> attachments = article.attachments;
		// Exactly one attachment fills image1, while two or more fill image1 and image2 from the
		// first two ids and the rest are not shown. Example: id 42 loads ACTION_DOWNLOAD_FILE
		// followed by "?fileId=42".
		if(attachments != null && attachments.size() > 0 && attachments.size() < 2){
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="+String.valueOf(attachments.get(0));
			imageLoader.displayImage(url, imageView1, ImageTool.getOptionsLoading());
		}else if(attachments != null && attachments.size() >= 2){
			String url1 = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="+String.valueOf(attachments.get(0));
			String url2 = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId="+String.valueOf(attachments.get(1));
			imageLoader.displayImage(url1, imageView1, ImageTool.getOptionsLoading());	
			imageLoader.displayImage(url2, imageView2, ImageTool.getOptionsLoading());	
		}	
		
		// Same icon rule as setCollect in the base class: pressed when isStore is "Y" or the
		// "isCollect" extra is true.
		isCollect = getIntent().getBooleanExtra("isCollect", false);
		  if(TextUtils.equals("Y", article.isStore)){
			   collectionImage.setImageResource(R.drawable.collection_pressed);
		   }else{
			   if(isCollect){
				   collectionImage.setImageResource(R.drawable.collection_pressed);
			   }else{
				   collectionImage.setImageResource(R.drawable.icon_collection_black);
			   }
		   }	
	}
	
	public String replaceN(String str) {
		// Deletes each newline together with any whitespace just before it, so "a  \nb" becomes
		// "ab"; null gives an empty string.
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public String replaceSample(String str) {
		String dest = "";
		if (str!=null) {
			// \s* also matches the empty string, but replacing empty matches with "" changes
			// nothing, so the effect is to remove every whitespace character: "a b\r\nc" becomes
			// "abc".
			Pattern p = Pattern.compile("\\s*|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			// The \t alternative is already covered by \s*, which is tried first, so this gives
			// the same result as replaceSample.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
