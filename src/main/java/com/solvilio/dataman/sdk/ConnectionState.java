/*
 * Names the states a connection can be in, including two transitional ones.
 */
package com.solvilio.dataman.sdk;

public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
