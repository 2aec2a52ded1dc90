package com.solvilio.dataman.sdk;

/**
 * Kind of a DMCC frame: a command ends its header with '>', a response carries "[status]".
 * Unknown until the parser has seen either.
 */
enum MessageType {
    Command,
    Response,
    Unknown
}
