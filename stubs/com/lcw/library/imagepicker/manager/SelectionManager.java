// Stand-in for lcw ImagePicker (modified, not served): the media files picked so far, in picking order,
// up to a maximum count. Adding a picked file again unpicks it.
package com.lcw.library.imagepicker.manager;

import com.lcw.library.imagepicker.data.MediaFile;

import java.util.ArrayList;

public class SelectionManager {

    private static final SelectionManager INSTANCE = new SelectionManager();

    private final ArrayList<MediaFile> selected = new ArrayList<>();
    private int maxCount = 1;

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** Picks or unpicks the file; false when picking it would pass the maximum. */
    public boolean addImageToSelectList(MediaFile mediaFile) {
        if (selected.remove(mediaFile)) {
            return true;
        }
        if (selected.size() >= maxCount) {
            return false;
        }
        selected.add(mediaFile);
        return true;
    }

    public boolean isImageSelect(MediaFile mediaFile) {
        return selected.contains(mediaFile);
    }

    public ArrayList<MediaFile> getAllMediaSelectPaths() {
        return selected;
    }

    public void removeAll() {
        selected.clear();
    }
}
