/*
 * Holds one channel's id, access, image, name, owner, status, description and state, and is
 * Serializable so it can be written out whole. A static slot keeps one shared instance.
 */
package com.ixlazo.alfred.data;

public class Channel implements java.io.Serializable {
	
	/**
	 * Static and process-wide, so it is not written out with the instance; it holds one Channel
	 * that any code can read or replace.
	 */
	public static Channel mChannel;
	
	public String chid;
	public String chaccess;
	public String image;
	public String chname;
	public String owner;
	public String status;
	public String description;
	public String chstate;
	/**
	 * None of the constructors sets this or numberOfResults, and toString leaves both out.
	 */
	public String capitalCHName;
	public int numberOfResults;
	
	public Channel() {
	}
	
	public Channel(String chid) {
		this.chid = chid;
	}
	
	/**
	 * The name argument is stored in chname, and every other field stays null.
	 */
	public Channel(String chid, String name) {
		this.chid = chid;
		this.chname = name;
	}
	
	/**
	 * The name argument goes into chname, and the rest map to the fields of the same name.
	 */
	public Channel(String chid, String chaccess, String image, String name, String owner, String status, String description, String chstate) {
		super();
		this.chid = chid;
		this.chaccess = chaccess;
		this.image = image;
		this.chname = name;
		this.owner = owner;
		this.status = status;
		this.description = description;
		this.chstate = chstate;
	}

	@Override
	public String toString() {
		return "Channel [chid=" + chid + ", chaccess=" + chaccess + ", image=" + image + ", chname=" + chname + ", owner=" + owner + ", status=" + status + ", description=" + description + ", chstate=" + chstate
				+ "]";
	}

}
