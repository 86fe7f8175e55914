/*
 * Named tag group whose TagInfo entries each carry a type and a text. createTag's seek bar shows
 * entries of type -1, 0 and 1 at its stops 0, 50 and 100.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.BaseEntity;

import java.util.ArrayList;

public class Tags extends  BaseEntity{
    private static final long serialVersionUID = 1L;

    public String name;

    public ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();

    public static class TagInfo extends  BaseEntity{
        private static final long serialVersionUID = 1L;
        public int tagType;
        public String tagValue;
    }
}
