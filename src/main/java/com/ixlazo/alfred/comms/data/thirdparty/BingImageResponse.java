/*
 * Holds a BingSearch under a field named SearchResponse; unlike the app's own responses, it does
 * not extend GenericResponse.
 */
package com.ixlazo.alfred.comms.data.thirdparty;

import com.ixlazo.alfred.data.thirdparty.BingSearch;

public class BingImageResponse {

	public BingSearch SearchResponse;

}
