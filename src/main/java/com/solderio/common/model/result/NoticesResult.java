/*
 * Result wrapper whose notices list, unlike the other result lists, starts null until it is
 * filled.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.Notice;
import com.solderio.common.model.template.SingleResult;

import java.util.List;

public class NoticesResult<T> extends SingleResult<T>  {
	
	public List<Notice> notices;
}
