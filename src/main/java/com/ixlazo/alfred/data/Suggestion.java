/*
 * Holds one suggestion entry, with a default that means "here". Its "super" label maps to a TYPE
 * phrase prefix. Equality and hashing use the id alone, ignoring case, so suggestions that differ
 * only in case count as duplicates in sets and maps.
 */
package com.ixlazo.alfred.data;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Suggestion {
	public String id;
	public String text;
	public String subtext;
	public String param;
	public String score;
	/**
	 * Gson reads and writes this field under the key "super", which cannot be a Java field name.
	 */
	@SerializedName("super")
	public String parent;
	public boolean selected = false;
	
	public Suggestion() {
	}
	
	public Suggestion(String id, String text, String subtext, String param, String score) {
		this.id = id;
		this.text = text;
		this.subtext = subtext;
		this.param = param;
		this.score = score;
	}
	
	@Override
	public String toString() {
		// Returns only the text, so the result is null when text is null.
		return text;
	}
	
	/**
	 * Builds a new instance on each call. Its id "dest_loc=here" matches the default destination
	 * form that Location uses.
	 */
	public static Suggestion getDefault() {
		return new Suggestion("dest_loc=here", "Here", "", "dest_loc", "10000");
	}
	
	/**
	 * Each constant renders as a phrase prefix with a trailing space, except BLANK, which renders
	 * as an empty string.
	 */
	public enum TYPE {
		
		NEAR {
			@Override
			public String toString() {
				return "Near ";
			}
		},
		SIMILAR_TO {
			@Override
			public String toString() {
				return "Similar to ";
			}
		},
		PRICE {
			@Override
			public String toString() {
				return "Price ";
			}
		},
		SERVING {
			@Override
			public String toString() {
				return "Serving ";
			}
		},
		THAT {
			@Override
			public String toString() {
				return "That ";
			}
		},
		FOR {
			@Override
			public String toString() {
				return "For ";
			}
		},
		BLANK {
			@Override
			public String toString() {
				return new String();
			}
		};
		
	}
	
	@Override
	public boolean equals(Object o) {
		Suggestion suggestion = (Suggestion) o;
		// Compares only the ids, ignoring case, so "A1" and "a1" count as equal whatever the other
		// fields hold.
		return this.id.equalsIgnoreCase(suggestion.id);
	}
	
	/**
	 * Hashes the id as equals compares it, ignoring case, so equal suggestions hash alike.
	 */
	@Override
	public int hashCode() {
		return id.toLowerCase(Locale.US).hashCode();
	}
	
	/**
	 * Turns the parent label into a TYPE constant, falling back to BLANK.
	 */
	public TYPE parentAsType() {
		
		try {
			// Null or empty gives BLANK. Otherwise the label is upper-cased, trimmed and has its
			// spaces turned into underscores, so "similar to" becomes SIMILAR_TO.
			return parent == null || parent.length() == 0 ? TYPE.BLANK : TYPE.valueOf(parent.toUpperCase().trim().replace(" ", "_"));
		} catch (Exception e) {
			e.printStackTrace();
			return TYPE.BLANK;
		}
		
	}
	
}
