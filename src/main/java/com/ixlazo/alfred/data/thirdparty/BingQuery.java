/*
 * Holds the search terms as a single public string field.
 */
package com.ixlazo.alfred.data.thirdparty;

	public class BingQuery {
		public String SearchTerms;
	}
