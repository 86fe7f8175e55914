/*
 * Single-result response carrying an added album and its numeric id.
 */
package com.solderio.parent.model.result;

import com.solderio.common.model.template.SingleResult;
import com.solderio.parent.model.Album;

public class AddAlbumResult extends SingleResult {

    public Album album;
    public int albumId;

}
