/*
 * Article record holding title, body, description, picture id and attachment ids, with isStore and
 * isFromHtml both starting as "N".
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;

public class Article extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	public String title;
	public String content;
	public String picId;
	public String description;
	public ArrayList<Integer> attachments=new ArrayList<Integer>();
	public String isStore="N";//收藏
    public String type;
    public String isFromHtml ="N";
    public String subTitle;
}
