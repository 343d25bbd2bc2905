/*
 * Named folder of image cells, compared by path and name ignoring case, with a label that shows
 * the cell count.
 */
package com.velririo.common.imagepicker.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageFolder {
    private String name;
    private String path;
    private List<ImageCell> imageCellList;

    public ImageFolder(String name, String path) {
        this.name = name;
        this.path = path;
        imageCellList = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return imageCellList.size();
    }

    public void addImageCell(ImageCell imageCell) {
        imageCellList.add(imageCell);
    }

    public void setImageCellList(List<ImageCell> imageCellList) {
        this.imageCellList = imageCellList;
    }

    public List<ImageCell> getCellList() {
        // A null list set through setImageCellList yields a new empty list each call, so cells
        // added to that result are not kept.
        return imageCellList == null ? new ArrayList<>() : imageCellList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            ImageFolder temp = (ImageFolder) o;
            // Both path and name must match ignoring case, e.g. "DCIM" and "dcim" count as equal.
            return this.path.equalsIgnoreCase(temp.path) &&
                    this.name.equalsIgnoreCase(temp.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // A non-ImageFolder argument falls back to Object's identity check.
            return super.equals(o);
        }
    }

    public String getDisplayName() {
        // For example, a folder named Camera holding 12 cells reads "Camera (12)".
        return String.format(Locale.getDefault(), "%s (%d)", name, imageCellList.size());
    }
}
