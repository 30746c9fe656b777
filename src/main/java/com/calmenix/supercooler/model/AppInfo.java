/*
 * A plain mutable record with public fields and no checks; each string stays null until set.
 */
package com.calmenix.supercooler.model;

/**
 * A running app as the clean list shows it.
 */
public class AppInfo {
    /** Package name (or process name) of the app. */
    public String packageName;
    /** The app's label. */
    public String title;
    /** The user the process runs as. */
    public String user;
    /** The process state column of the process list. */
    public String state;
    /** The thread count column of the process list. */
    public String threadCount;
    /** How much the app loads the CPU; the list sorts by it and derives riskLevel (1 to 5). */
    public int score;
    /**
     * The risk level AppDetailDialog shows beside score; nothing here keeps it in range.
     */
    public int riskLevel;
    public int pid;
    /** Memory in use, in bytes. */
    public long memoryBytes;
    /** The row's check state in the clean list; rows start checked. */
    public boolean checked = true;
    /** Set for system apps, which are never cleaned. */
    public boolean systemApp;
}
