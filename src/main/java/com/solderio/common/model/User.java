/*
 * Account and profile record holding phone, username, password, check code, token and school data.
 * Its lists of children, classes and teacher tags start empty rather than null. role starts at -1
 * and isPhoneOpen starts at 0, and the strings default to empty.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class User extends BaseEntity {
    private static final long serialVersionUID = 1L;
    public String phone = "";
    public String username = "";
    public String password = "";
    public String name = "";
    public int role = -1;
    public String touxiang = "";
    public String checkCode = "";
    public String city="";
    public String gmtCreate = "";
    public String age = "";
    public int gender;
    public int isPhoneOpen = 0;//0表示关闭,1表示打开
    public String token = "";
    public String schoolName = "";
    public int schoolId;
    public List<Student> childrens = new ArrayList<Student>();
    public List<Classes> banjis = new ArrayList<Classes>();
    public List<Tags> teacherTags = new ArrayList<Tags>();
}
