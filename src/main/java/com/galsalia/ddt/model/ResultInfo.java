package com.galsalia.ddt.model;

/**
 * A saved result: its folder under the app files dir and its file name.
 */
public class ResultInfo {
    private String folder;
    private String file;

    /**
     * folder is relative to the app files dir, e.g. "results". file is a bare name.
     */
    public ResultInfo(String folder, String file) {
        this.folder = folder;
        this.file = file;
    }

    public String getFolder() {
        return folder;
    }

    public String getFile() {
        return file;
    }
}
