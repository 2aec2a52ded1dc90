package com.solvilio.dataman.sdk;

/**
 * Type of checksum for a DMCC protocol message
 */
enum ChecksumType {
    /**
     * Selected by the first header number: "0" gives NoChecksum and "1" gives XorAtFooter. Any
     * other value is a parse error.
     */
    NoChecksum,
    XorAtFooter,
}
