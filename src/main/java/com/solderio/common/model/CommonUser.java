/*
 * Lightweight user profile with phone, city, age, gender and avatar number, and the phone hidden
 * by default.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class CommonUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String name;
    public String phone;
    public String city;
    public String age;
    public int gender;
    public int touxiang;
    public int isPhoneOpen = 0; //0表示关闭,1表示打开
}
