/*
 * Generic single-result response that also carries a customer user.
 */
package com.solderio.parent.model.result;

import com.solderio.common.model.User;
import com.solderio.common.model.template.SingleResult;

public class UserResult<T> extends SingleResult<T> {

    public User customer;
}
