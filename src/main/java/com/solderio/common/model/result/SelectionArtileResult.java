/*
 * Result wrapper carrying a list of articles, initialised empty so callers can iterate it without
 * a null check.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.Article;
import com.solderio.common.model.template.SingleResult;

import java.util.ArrayList;
import java.util.List;

public class SelectionArtileResult extends  SingleResult {

	public List<Article> docs = new ArrayList<Article>();
}
