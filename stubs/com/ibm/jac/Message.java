/*
 * Stand-in for the host program's collector framework (package com.ibm.jac), which can't be had
 * here: only the members that the collectors call, so that they build and run on this machine.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * One table of results that a collector hands back to the host.
 */
public class Message {

    /**
     * Name of the table that the rows belong to.
     */
    private String table;

    /**
     * Element 0 is the String[] header row, the following elements are Object[] rows.
     */
    private Vector dataVector = new Vector();

    /**
     * Creates an empty message for the named table.
     */
    public Message(String table) {
        this.table = table;
    }

    /**
     * Returns the name of the table.
     */
    public String getTable() {
        return table;
    }

    /**
     * Returns the message's own data vector, which the collector fills in place.
     */
    public Vector getDataVector() {
        return dataVector;
    }
}
