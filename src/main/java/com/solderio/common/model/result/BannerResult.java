/*
 * Result wrapper holding the banners list, which starts empty rather than null.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.Banner;
import com.solderio.common.model.template.SingleResult;

import java.util.ArrayList;

public class BannerResult extends SingleResult {

    public ArrayList<Banner> banners=new ArrayList<Banner>();
}
