// Stand-in for lcw ImagePicker (modified, not served): a folder of media files (the first one holds them all).
package com.lcw.library.imagepicker.data;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder {
    private final String folderName;
    private final List<MediaFile> mediaFileList = new ArrayList<>();

    public MediaFolder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<MediaFile> getMediaFileList() {
        return mediaFileList;
    }
}
