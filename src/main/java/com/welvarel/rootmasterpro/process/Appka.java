/*
 * Holds the data for one app or process entry in the lists the commands act on. The constructor
 * sets every field at once. After that, only the selected flag changes, through setSelected, and
 * CommandExecutor reads it to pick the apps a command runs on.
 */
package com.welvarel.rootmasterpro.process;

import android.graphics.drawable.Drawable;

public class Appka {
	
	private Drawable icon;
	private String appName;
	private String pcgName;
	private double memory;
	private boolean system;
	private int importance;
	private int priority;
	private int pid;
	private boolean boosted;
	/**
	 * New entries start unselected.
	 */
	private boolean selected = false;
	private Long startTime;
	
	/**
	 * The boxed arguments are unboxed into primitive fields, so a null memory, system, importance,
	 * priority, pid or boosted throws NullPointerException. startTime stays boxed and may be null.
	 */
	public Appka(String pcgName, String appName, Double memory, Drawable icon, Boolean system, Integer importance, Integer priority, Integer pid, Boolean boosted, Long startTime){
		this.pcgName = pcgName;
		this.appName = appName;
		this.memory = memory;
		this.icon = icon;
		this.system = system;
		this.importance = importance;
		this.priority = priority;
		this.pid = pid;
		this.boosted = boosted;
		this.startTime = startTime;
	}
	
	public void setSelected(Boolean selected){
		this.selected = selected;
	}

    public String getAppName(){ return appName; }
    public Boolean getBoosted(){ return boosted; }
    public Drawable getIcon(){ return icon; }
    public Integer getImportance(){ return importance; }
    public double getMemory(){ return memory; }
    public String getPcgName(){ return pcgName; }
    public Integer getPid(){ return pid; }
    public Integer getPriority(){ return priority; }
    public Boolean getSelected(){ return selected; }
	public Long getStartTime(){ return startTime; }
	public boolean getSystem(){ return system; }
}
