package com.ixdavan.getebooks.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The notes of one page. Lists filled by the reader keep a null placeholder at index 0, so a page
 * has notes when the list holds more than one entry.
 */
public class Annotation implements Serializable {
    private int pageId;
    private ArrayList<Comment> comments = new ArrayList<>();

    public Annotation() {

    }

    public Annotation(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
