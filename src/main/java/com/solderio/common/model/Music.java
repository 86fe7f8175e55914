/*
 * Music track record with title, singer, picture, attachment id and a favourite flag that starts
 * as "N".
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class Music extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	public String title;
	public String picId;
	public String description;
	public int attachmentId;
	public String isStore="N";//收藏
	public String singer;
}
