package com.solvilio.dataman.sdk;

/**
 * The ";1" or ";0" flag of a command header: whether the sender wants a response. Unknown when the
 * header has no flag.
 */
enum ResponseMode {
    Send,
    DoNotSend,
    Unknown
}
