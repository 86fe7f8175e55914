package com.solderio.common.model.template;

/**
 * 单个数据返回模版: flag 1 means success, message is the server's text for the user.
 */
public class SingleResult<T> extends Result<T> {
    public int flag;
    public String message;

    public SingleResult() {
    }

    public String getMessage() {
        return message;
    }
}
