/*
 * Student record in which every id defaults to -1 to mark it unset and most strings default to
 * empty. className stays null until it is set, and gender is a string that defaults to "1".
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

public class Student extends BaseEntity {
    private static final long serialVersionUID = 1L;
    public int classId = -1;
    public int parentId = -1;
    public int schoolId = -1;
    public String gender = "1";
    public String name = "";
    public String nickName = "";
    public String phone = "";
    public String parentName = "";
    public String relationShip = "";
    public String className;
    public String schoolName = "";
    public String touxiang = "";
    public String age = "";
    public String birth = "";
    public String pingyin = "";
}
