/*
 * A class record with its name and owning school id, which is -1 until set.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class Classes extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public String name;
	
	public int schoolId = -1;
}
