/*
 * Plain record of one photo: title, note, attachment id, a time string and a creation time string.
 */
package com.solderio.parent.model;

import com.solderio.common.model.template.BaseEntity;

public class Photo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String title;
    public String note;
    public String attachmentId;
    public String time;
    public String createTime;

}
