// Stand-in for lcw ImagePicker (modified, not served): one picture or video on the device.
package com.lcw.library.imagepicker.data;

public class MediaFile {
    private final String path;
    private final String mime;
    private final String folderName;
    private final long duration;
    private final long dateToken;

    public MediaFile(String path, String mime, String folderName, long duration, long dateToken) {
        this.path = path;
        this.mime = mime;
        this.folderName = folderName;
        this.duration = duration;
        this.dateToken = dateToken;
    }

    public String getPath() {
        return path;
    }

    /** e.g. "image/jpeg" or "video/mp4". */
    public String getMime() {
        return mime;
    }

    public String getFolderName() {
        return folderName;
    }

    /** Video length in milliseconds (0 for pictures). */
    public long getDuration() {
        return duration;
    }

    public long getDateToken() {
        return dateToken;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaFile && path != null && path.equals(((MediaFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
