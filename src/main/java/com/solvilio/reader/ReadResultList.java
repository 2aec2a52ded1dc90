/*
 * Serializable, iterable list of ReadResult objects together with the XML they were parsed from,
 * which is null when no XML entry was present.
 */
package com.solvilio.reader;

import com.solvilio.reader.protocol.ResultList;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class ReadResultList implements Serializable, Iterable<ReadResult> {

    private static final long serialVersionUID = 1L;

    private ArrayList<ReadResult> results;
    private String xml;

    ReadResultList() {
        this.results = new ArrayList<ReadResult>();
    }

    ReadResultList(ArrayList<ReadResult> results, String xml) {
        this.results = results;
        this.xml = xml;
    }

    @Override
    public Iterator<ReadResult> iterator() {
        return results.iterator();
    }

    /**
     * Index runs from 0 to getCount() - 1; any other index throws IndexOutOfBoundsException from
     * the ArrayList.
     */
    public ReadResult getResult(int n) {
        return results.get(n);
    }

    public int getCount() {
        return results.size();
    }

    /**
     * A fresh ResultParser is built for each call because the parser keeps per-parse state in
     * fields; parsing errors reach the caller.
     */
    public static ReadResultList parse(ResultList resultList)
			throws XmlPullParserException, IOException {
		return new ResultParser().parse(resultList);
    }
}
