package com.ixdavan.getebooks.Model;

import java.io.Serializable;

/**
 * A note written without connection, kept on the User until it is uploaded as
 * {"page": page_id, "comment": message}.
 */
public class OfflineComment implements Serializable {
    private String message;
    private int page_id;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }
}
