/*
 * Result wrapper carrying a list of User records, initialised empty rather than null.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.User;
import com.solderio.common.model.template.SingleResult;

import java.util.ArrayList;
import java.util.List;

public class TeachersResult<T> extends SingleResult<T> {
	public List<User> teachers = new ArrayList<User>();
}
