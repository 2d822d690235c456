/*
 * Holds one process-wide download id and progress percentage, reachable through getInstance, so
 * separate components write and read the same values.
 */
package com.ixdavan.getebooks.Utils;

public class ProgressPercentage {

    public int id_download;
    private int percetange;

    public int getId_download() {
        return id_download;
    }

    public void setId_download(int id_download) {
        this.id_download = id_download;
    }

    public int getPercetange() {
        return percetange;
    }

    public void setPercetange(int percetange) {
        this.percetange = percetange;
    }

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final ProgressPercentage ourInstance = new ProgressPercentage();

    public static ProgressPercentage getInstance() {
        return ourInstance;
    }

    private ProgressPercentage() {
    }
}
