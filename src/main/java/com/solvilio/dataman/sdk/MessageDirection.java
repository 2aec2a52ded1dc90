package com.solvilio.dataman.sdk;

/**
 * Direction of a transfer reported to a ProgressListener.
 */
public enum MessageDirection {
    Incoming,
    Outgoing
}
