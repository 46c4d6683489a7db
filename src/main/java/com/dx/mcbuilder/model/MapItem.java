/*
 * Holds one world folder's title, last-played time and file, and turns that time into a localized
 * "how long ago" text through plural resources read with the context given at construction.
 */
package com.dx.mcbuilder.model;

import android.content.Context;

import com.dx.mcbuilder.R;

import java.io.File;
import java.util.Date;

/**
 * A world folder found by ChooseMap.
 */
public class MapItem {
    private final Context context;
    private String title;
    private Date dateTime;
    private File file;

    public MapItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * How long ago the world was last played, in the largest whole unit: "5 minutes", "2 hours",
     * "3 days".
     */
    public String getTime() {
        // Elapsed time is cut to whole minutes and never drops below zero, so a time in the future
        // reads as 0 minutes; dateTime starts null, so it must be set before this is called.
        // Example: 3,000 minutes gives 50 hours, which gives 2 days.
        long minutes = Math.max(0, (System.currentTimeMillis() - dateTime.getTime()) / 60000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return context.getResources().getQuantityString(R.plurals.days, (int) days, (int) days);
        } else if (hours > 0) {
            return context.getResources().getQuantityString(R.plurals.hours, (int) hours, (int) hours);
        }
        return context.getResources().getQuantityString(R.plurals.minutes, (int) minutes, (int) minutes);
    }
}
