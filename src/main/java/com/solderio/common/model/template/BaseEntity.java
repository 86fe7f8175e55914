/*
 * Serializable base for locally stored rows: an xUtils @Id key _id, a _syncType starting at 0, and
 * id.
 */
package com.solderio.common.model.template;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 本地数据模版
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    public int _id;
    public int _syncType = 0;
    public int id;
}
