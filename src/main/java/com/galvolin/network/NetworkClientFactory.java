/*
 * Builds a client with a 10-second connect timeout and a 15-second read timeout.
 */
package com.galvolin.network;

public class NetworkClientFactory {

	public static NetworkClient create() {
		return new NetworkClient(10 * 1000, 15 * 1000);
	}
}
