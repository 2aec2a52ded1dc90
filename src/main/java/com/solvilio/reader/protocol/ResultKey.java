package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;

/**
 * This class represents a key associated with {@link ResultEntry} objects.
 * <p></p>
 * A key consists of the result type and the id of the result.
 */
public class ResultKey {

    private ResultFlags resultType;
    private int id;
    private int hash;

    public ResultKey(ResultFlags resultType, Integer id) {
        this.resultType = resultType;
        this.id = id;
        // The hash is computed once here. id is unboxed, so a null id throws NullPointerException.
        this.hash = resultType.hashCode() ^ id.hashCode();
    }

    public ResultFlags getResultType() { return resultType; }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResultKey)) return false;
        return keysEqual((ResultKey)obj, this);
    }

    public static boolean keysEqual(ResultKey k1, ResultKey k2) {
        // Keys are equal when the ids match and the types' getValue() results match.
        return (k1.id == k2.id) && (k1.resultType.getValue() == k2.resultType.getValue());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
