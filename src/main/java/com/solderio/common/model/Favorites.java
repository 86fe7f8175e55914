/*
 * A user's favourites held as music and article lists that start empty rather than null, plus a
 * user id and a content id.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String userId;
	
	public List<Music> musics = new ArrayList<Music>();
	
	public List<Article> docs = new ArrayList<Article>();
	
	public String contentId;
}
