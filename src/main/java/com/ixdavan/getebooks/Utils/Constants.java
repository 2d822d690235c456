package com.ixdavan.getebooks.Utils;

/**
 * Banner kinds. The values match the cases ScreenSlidePageFragment switches on: 0 opens an
 * author, 1 a web link, 2 a comic and 3 a collection.
 */
public class Constants {
    public static final int AUTHOR = 0;
    public static final int LINK = 1;
    public static final int PUBLICATION = 2;
    public static final int COLLECTION = 3;
}
