/*
 * Result wrapper carrying a list of favourites, which is empty rather than null by default.
 */
package com.solderio.common.model;

import com.solderio.common.model.template.SingleResult;

import java.util.ArrayList;
import java.util.List;

public class FavoritesResult extends SingleResult {

    public List<Favorites> favorites = new ArrayList<Favorites>();
}
