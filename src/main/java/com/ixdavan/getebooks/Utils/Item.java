package com.ixdavan.getebooks.Utils;

/**
 * One row of the mixed search list: a section title, an author, a category or a comic. Exactly
 * one of the flags is true for each implementation.
 */
public interface Item {
    boolean isSection();

    boolean isAuthor();

    boolean isCategorie();

    boolean isComic();
}
