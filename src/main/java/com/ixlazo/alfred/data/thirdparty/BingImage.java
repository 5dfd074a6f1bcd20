/*
 * One page of image results, with a total count and offset.
 */
package com.ixlazo.alfred.data.thirdparty;

public class BingImage {
	public BingResults[] Results;
	public int Total;
	public int Offset;
}
