// Stand-in for staggedrv (not served): an item of a staggered grid, with its card height in pixels.
package com.atech.staggedrv.model;

public interface StaggedModel {
    int getHeight();
}
