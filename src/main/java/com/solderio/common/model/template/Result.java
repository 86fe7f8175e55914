/*
 * Holds the action a server reply belongs to and its return message, both read and written through
 * plain getters and setters.
 */
package com.solderio.common.model.template;

/**
 * 数据返回模版
 */
public class Result<T> {
    /**
     * 当前执行操作
     */
    public String action;
    /**
     * 响应
     */
    public String retMsg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
