package com.ixdavan.getebooks.Utils;

/**
 * A header row of the search list, such as "AUTORES"; it only carries its title.
 */
public class SectionItem implements Item {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isAuthor() {
        return false;
    }

    @Override
    public boolean isCategorie() {
        return false;
    }

    @Override
    public boolean isComic() {
        return false;
    }
}
