/*
 * Extends SingleResult with a typed list of responses that starts empty.
 */
package com.solderio.common.model.template;

import java.util.ArrayList;
import java.util.List;

public class MultiResult<T> extends SingleResult {
    public List<T> responses = new ArrayList<T>();
}
