/*
 * School record whose city and name start as empty strings and whose class list starts empty, so
 * none is null by default.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class School extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public String city="";
	public String name = "";
	public List<Classes> banJis = new ArrayList<Classes>();
}
