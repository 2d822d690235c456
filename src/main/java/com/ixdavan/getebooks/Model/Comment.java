package com.ixdavan.getebooks.Model;

import java.io.Serializable;

/**
 * One note on a page. A comment_id of 0 means the note was written offline and has no server id
 * yet.
 */
public class Comment implements Serializable {
    private String comment;
    private int comment_id;

    public Comment() {

    }

    public Comment(String comment, int comment_id) {
        this.comment = comment;
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getComment_id() {
        return comment_id;
    }
}
