package com.calmenix.supercooler.model;

/**
 * A running app as the clean list shows it.
 */
public class AppInfo {
    /** Package name (or process name) of the app. */
    public String sortName;
    /** The app's label. */
    public String title;
    /** The user the process runs as. */
    public String description;
    public String path;
    public String processName;
    /** How much the app loads the CPU; the list sorts by it and derives riskLevel (1 to 5). */
    public int score;
    public int riskLevel;
    /** The process id. */
    public int type;
    /** Memory in use, in bytes. */
    public long timestamp;
    /** The row's check state in the clean list; rows start checked. */
    public boolean enabled = true;
    /** Set for system apps, which are never cleaned. */
    public boolean selected;
}
