/*
 * Holds an album's title, note, main picture id, creation time, its photos and a total count.
 */
package com.solderio.parent.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.List;

public class Album extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String title;
    public String note;
    public long mainPicId;
    public String createTime;

    public List<Photo> albumPics;
    public int total;

}
