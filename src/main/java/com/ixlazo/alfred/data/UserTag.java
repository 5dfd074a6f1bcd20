/*
 * Holds three tag strings for the user, and renders them as text.
 */
package com.ixlazo.alfred.data;

public class UserTag {
	public String initial_training;
	public String each_me_later_option_with_label_at_initial_screen;
	/**
	 * Printed together with the other two tags; nothing here reads it.
	 */
	public String exp001;
	@Override
	public String toString() {
		return "UserTag [initial_training=" + initial_training + ", each_me_later_option_with_label_at_initial_screen=" + each_me_later_option_with_label_at_initial_screen + ", exp001=" + exp001 + "]";
	}
	
	
}
