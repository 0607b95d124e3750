/*
 * Stand-in for the chat list library (a module no registry serves): one chat message as the
 * list shows it. Two messages are the same when their ids are, or, without ids, when content
 * and direction are and their times are a few seconds apart at most (a bubble shown as sent and
 * its stored copy are timed apart by the store).
 */
package com.jialin.chat;

import java.util.Date;

public class Message {

    private Long id;
    private Integer type;
    private Integer state;
    private Boolean sendSucces;
    private String fromUserName;
    private String fromUserAvatar;
    private String toUserName;
    private String toUserAvatar;
    private Boolean isSend;
    private Date time;
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Boolean getSendSucces() {
        return sendSucces;
    }

    public void setSendSucces(Boolean sendSucces) {
        this.sendSucces = sendSucces;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public Boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(Boolean isSend) {
        this.isSend = isSend;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) {
            return false;
        }
        Message that = (Message) o;
        if (id != null && that.id != null) {
            return id.equals(that.id);
        }
        return near(time, that.time) && same(content, that.content) && same(isSend, that.isSend);
    }

    private static boolean near(Date a, Date b) {
        return a == null ? b == null : b != null && Math.abs(a.getTime() - b.getTime()) <= 3000;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return content == null ? 0 : content.hashCode();
    }
}
