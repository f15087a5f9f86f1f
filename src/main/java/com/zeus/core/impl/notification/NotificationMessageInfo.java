/*
 * Carries one notice's id, title, content and priority, and orders notices so that sorting puts
 * the highest priority first.
 */
package com.zeus.core.impl.notification;

/**
 * 公告信息，按重要程度（priority）从高到低排序
 */
public class NotificationMessageInfo implements Comparable<NotificationMessageInfo> {
    private int messageId;
    private String title;
    private String content;
    /**
     * Set through setPriority and read only by compareTo.
     */
    private int priority;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(NotificationMessageInfo o) {
        // The arguments are reversed: with this at 5 and o at 1, compare(1, 5) is negative, so 5
        // sorts ahead of 1. Equal priorities give 0, so a stable sort such as Collections.sort
        // keeps their input order.
        return Integer.compare(o.priority, priority);
    }

    @Override
    public String toString() {
        return "NotificationMessageInfo{" +
                "messageId=" + messageId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", priority=" + priority +
                '}';
    }
}
