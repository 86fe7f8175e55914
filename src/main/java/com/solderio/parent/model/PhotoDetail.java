/*
 * Wraps a photo list that starts as an empty list rather than null.
 */
package com.solderio.parent.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;

public class PhotoDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;
    public ArrayList<Photo> photoList = new ArrayList<Photo>();

}
