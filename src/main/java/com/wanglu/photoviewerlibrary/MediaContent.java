/*
 * Holds one media item, an image or a video, with its URL and an optional cover URL.
 */
package com.wanglu.photoviewerlibrary;

public class MediaContent {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Compared against TYPE_IMAGE and TYPE_VIDEO, though no other value is rejected.
     */
    public final int TYPE;
    public final String mediaUrl;
    public String coverUrl;

    // For images the media itself serves as the cover
    public MediaContent(int TYPE,String mediaUrl){
        this.TYPE = TYPE;
        this.mediaUrl = mediaUrl;
        // A video built with this constructor keeps a null coverUrl until it is assigned.
        if(TYPE == TYPE_IMAGE){
            coverUrl = mediaUrl;
        }
    }
    /**
     * The given coverUrl is stored unchanged, even for images.
     */
    public MediaContent(int TYPE,String mediaUrl,String coverUrl){
        this.TYPE = TYPE;
        this.mediaUrl = mediaUrl;
        this.coverUrl = coverUrl;
    }
}
