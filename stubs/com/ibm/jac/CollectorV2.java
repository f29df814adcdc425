/*
 * Stand-in for the host program's collector framework (package com.ibm.jac), which can't be had
 * here: only the members that the collectors call, so that they build and run on this machine.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of every collector: the host hands in parameter values, calls executeV2() and reads
 * back the returned tables and the logged messages.
 */
public abstract class CollectorV2 {

    /**
     * Values handed in by the host, a Vector of Strings under each parameter name.
     */
    private Hashtable parameterValues = new Hashtable();

    /**
     * Messages logged during the run, each a String[] of id and text.
     */
    private Vector loggedMessages = new Vector();

    /**
     * Returns the operating systems that the collector runs on.
     */
    public abstract String[] getCompatibleOS();

    /**
     * Returns the release number of the collector.
     */
    public abstract int getReleaseNumber();

    /**
     * Returns what the collector measures.
     */
    public abstract String getDescription();

    /**
     * Returns the legal parameter names.
     */
    public abstract Vector getParameters();

    /**
     * Returns the definitions of the tables that the collector fills.
     */
    public abstract CollectorTable[] getTables();

    /**
     * Performs the collection and returns its tables or an error message.
     */
    public abstract Message[] executeV2();

    /**
     * Hands in one more value of the named parameter.
     */
    public void addParameterValue(String name, String value) {
        // 1. Each name keeps its values in the order given.
        Vector values = (Vector) parameterValues.get(name);
        if (values == null) {
            values = new Vector();
            parameterValues.put(name, values);
        }
        values.addElement(value);
    }

    /**
     * Returns a copy of the values handed in for the name, empty when there are none.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * Returns the messages logged so far, each a String[] of id and text.
     */
    public Vector getLoggedMessages() {
        return loggedMessages;
    }

    /**
     * Traces the entry into a method.
     */
    protected void entry(Object caller, String method) {
        System.err.println("Entry: " + caller.getClass().getName() + "." + method);
    }

    /**
     * Traces the exit from a method.
     */
    protected void exit(Object caller, String method) {
        System.err.println("Exit: " + caller.getClass().getName() + "." + method);
    }

    /**
     * Traces an exception caught in a method, with its stack.
     */
    protected void stackTrace(Throwable e, Object caller, String method) {
        System.err.println("Exception in " + caller.getClass().getName() + "." + method + ": " + e);
        e.printStackTrace();
    }

    /**
     * Returns an error message: a table with the header MESSAGE_ID, MESSAGE and one row.
     */
    protected Message errorMessage(String id, String bundle, String text, Object[] args) {
        Message message = new Message("ERROR");
        message.getDataVector().addElement(new String[] { "MESSAGE_ID", "MESSAGE" });
        message.getDataVector().addElement(new Object[] { id, messageText(id, bundle, text, args) });
        return message;
    }

    /**
     * Records a message for the host to read after executeV2().
     */
    protected void logMessage(String id, String bundle, String text, Object[] args) {
        loggedMessages.addElement(new String[] { id, messageText(id, bundle, text, args) });
    }

    /**
     * The id's entry in the bundle where there is one, else the given text, formatted with args.
     */
    private static String messageText(String id, String bundle, String text, Object[] args) {
        String pattern = text;
        try {
            pattern = ResourceBundle.getBundle(bundle).getString(id);
        } catch (MissingResourceException e) {
            // The bundle or the id isn't there: the given text stands in.
        }
        return MessageFormat.format(pattern, args);
    }

    /**
     * Definition of one table that a collector fills.
     */
    public static class CollectorTable {

        /**
         * Name of the table.
         */
        private String name;

        /**
         * The table's Column definitions, in order.
         */
        private Vector columns = new Vector();

        /**
         * Creates a table with no columns.
         */
        public CollectorTable(String name) {
            this.name = name;
        }

        /**
         * Returns the name of the table.
         */
        public String getName() {
            return name;
        }

        /**
         * Appends a column.
         */
        public void addColumn(Column column) {
            columns.addElement(column);
        }

        /**
         * Returns the columns in order.
         */
        public Vector getColumns() {
            return columns;
        }

        /**
         * Definition of one column.
         */
        public static class Column {

            /**
             * Name of the column.
             */
            private String name;

            /**
             * Creates a column definition; this stand-in keeps only the name, as nothing reads
             * the java.sql.Types code (12 is VARCHAR) or the size.
             */
            public Column(String name, int sqlType, int size) {
                this.name = name;
            }

            /**
             * Returns the name of the column.
             */
            public String getName() {
                return name;
            }
        }
    }
}
