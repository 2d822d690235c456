package com.abangfadli.shotwatch;

/**
 * Stand-in for the ShotWatch library's ScreenshotData (not served by the registry): the file path of
 * a screenshot that ShotWatch saw being added.
 */
public class ScreenshotData {
    private final String path;

    public ScreenshotData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
