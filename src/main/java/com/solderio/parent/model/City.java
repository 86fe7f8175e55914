package com.solderio.parent.model;

import com.solderio.common.model.template.BaseEntity;

/**
 * A city of the city list; pingyin holds the initials of its name.
 */
public class City extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public String name;
    public String pingyin;

    public String getPingyin() {
        return pingyin;
    }
}
