/*
 * Parent profile record holding phone, name, gender, age, creation time and avatar.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class Parent extends BaseEntity {
	private static final long serialVersionUID = 1L;
	public String phone;
	public String name;
	public int gender;
	public String age;
	public String gmtCreate;
	public String touxiang;
}
