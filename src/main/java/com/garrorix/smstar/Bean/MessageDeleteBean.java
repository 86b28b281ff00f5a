/*
 * Holds one notice for the delete list, with every field set once by the constructor except the
 * delete flag, which setDelete overwrites as the user ticks or unticks the row. Only id, title and
 * the flag are read back here, so the row's identity for a delete request comes from getId.
 */
package com.garrorix.smstar.Bean;

/**
 * One notice row on the delete screen, with its selected-for-delete flag.
 */
public class MessageDeleteBean {

    private String id;
    private boolean delete;
    private String title;
    private String content;
    private boolean isRead;
    private String createTime;
    private String insCode;
    private String userCode;
    private int noticeLevel;

    /**
     * All nine values are positional. Neighbours of the same type (delete and isRead, then
     * createTime, insCode and userCode) can be swapped without a compile error, so a call must
     * keep this order.
     */
    public MessageDeleteBean(String id, boolean delete, String title, String content, boolean isRead,
                             String createTime, String insCode, String userCode, int noticeLevel) {
        this.id = id;
        this.delete = delete;
        this.title = title;
        this.content = content;
        this.isRead = isRead;
        this.createTime = createTime;
        this.insCode = insCode;
        this.userCode = userCode;
        this.noticeLevel = noticeLevel;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * This is the only setter, so the delete flag is the only state that changes after
     * construction; a row built with delete true starts ticked.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
