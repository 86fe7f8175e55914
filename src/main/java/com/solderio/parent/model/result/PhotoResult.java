/*
 * Single-result response carrying a list of albums, each holding its own photos.
 */
package com.solderio.parent.model.result;

import com.solderio.common.model.template.SingleResult;
import com.solderio.parent.model.Album;

import java.util.List;

public class PhotoResult extends SingleResult {

    public List<Album> albums;
}
