/*
 * A simple record pairing a title with a URL.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class Monitor extends BaseEntity {

	private static final long serialVersionUID = 1L;
	public String title;
	public String url;
}
