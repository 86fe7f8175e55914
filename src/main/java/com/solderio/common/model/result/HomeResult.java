/*
 * Result bundling article, music and notice lists inside PageInfo, each initialised empty.
 * mainPageInfo itself is null until it is filled.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.Article;
import com.solderio.common.model.Music;
import com.solderio.common.model.Notice;
import com.solderio.common.model.template.SingleResult;

import java.util.ArrayList;

public class HomeResult<T> extends SingleResult {

	public PageInfo mainPageInfo;


    public static class PageInfo {
		public ArrayList<Article> docs = new ArrayList<Article>();
		public ArrayList<Music> musices = new ArrayList<Music>();
        public ArrayList<Notice> notices = new ArrayList<Notice>();
	}
}
