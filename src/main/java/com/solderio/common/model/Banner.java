/*
 * Banner entry holding its type, picture id, content id and a loosely typed content map.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.HashMap;

public class Banner extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String type;

	public HashMap content = new HashMap();

	public String picId;

	public String contentId;
}
