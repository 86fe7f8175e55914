/*
 * Result wrapper carrying a single User, which is null until set.
 */
package com.solderio.common.model.result;

import com.solderio.common.model.User;
import com.solderio.common.model.template.SingleResult;

public class TeacherResult<T> extends  SingleResult<T>{
	public User teacher;
}
