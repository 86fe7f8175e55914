/*
 * Notice record shared by every notice kind, with type holding one of the TYPE_ constants below.
 * The user, parent, student and visitor lists all start empty, so readers can iterate them without
 * null checks. The counters and isRead start at zero, and activityType starts at -1.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;

public class Notice extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_COMMON_NOTICE = "COMMON_NOTICE";// 一般通知
    public static final String TYPE_HOME_WORK_NOTICE = "HOME_WORK_NOTICE";// 作业汇报
    public static final String TYPE_START_REVIEW_NOTICE = "START_REVIEW_NOTICE";// 启事
	public static final String TYPE_ACTIVITY_NOTICE="ACTIVITY_NOTICE";//活动通知
	
	public ArrayList<User> noticer=new ArrayList<User>();
	public ArrayList<User> forwarders=new ArrayList<User>();
	public ArrayList<Parent> parents=new ArrayList<Parent>();
	
	public String type;// 消息的类型
    public String score;
	public int forwardCnt =0;//转发个数
	public int accessCnt =0;//访问量
	public int pariserCnt = 0;
	public String title;//消息标题
	public int noticerCnt=0;
	public int isRead = 0;//是否已读
    public ArrayList<Integer> attachmentIds =new ArrayList<Integer>();
    public String content;//消息内容
	public String creator;
	public String gmtCreate;
	public int isParise=0;
    public String creatorId;
	public ArrayList<User> pariser = new ArrayList<User>();
	/**
	 * banJi starts as an empty Classes whose schoolId is -1, so it is not null by default.
	 */
	public Classes banJi = new Classes();
    public String touxiang;
	public ArrayList<Student> students = new ArrayList<Student>();
	public ArrayList<CommonUser> accessUsers = new ArrayList<CommonUser>();
    public int activityType=-1;
}
