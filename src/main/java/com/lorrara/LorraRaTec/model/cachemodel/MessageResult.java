/*
 * One message with its id, creation time, text and read status, all held as strings; it does not
 * extend ErrorResult.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 一条消息
 */
public class MessageResult {

    private String id;

    //创建时间 yyyy-MM-dd HH:mm:ss
    private String created_at;

    private String message;

    //0未读 1已读
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The read status is a string, so compare it with "0" and "1" rather than with ints.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
