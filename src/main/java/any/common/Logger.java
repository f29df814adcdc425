package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

import unix.any.FtpUsersV1;

/**
 * This is a custom Logger class that the collectors use
 * to perform their log4j logging operations.
 *
 */

public class Logger {
    
    /**
     * The first Logger built with a collector becomes the shared instance; getInstance() builds a
     * collector-less one only if none exists yet.
     */
    private static Logger staticLoggerInstance = null;

    /**
     * Goes only between cells, so ["A","B"] prints as "A | B" with no leading or trailing
     * separator.
     */
    private static final String COLUMN_SEPARATOR = " | ";

    /**
     * Debugging flag, only set when the collector.debug system property is true.
     */
    private boolean appendToStdOut;
    
    /**
     * The collector that this Logger works for.
     */
    private CollectorV2 collector;
    
    /**
     * Logging facility for the Collector.     
     */
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(FtpUsersV1.class.getName());

    
    /**
     * Date formatter.
     * Example:
     * 
     * 2005-02-21 13:45:10,5
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");

    
    /**
     * Later instances never replace the shared one. Stdout output stays off until
     * setAppendToStdout is called.
     */
    public Logger(CollectorV2 collector) {
        this.collector = collector;
        this.appendToStdOut = false;
        if (staticLoggerInstance == null) staticLoggerInstance = this;
    }

    /**
     * The collector stays null here, so logCollectorEntryInformation prints only the general
     * runtime section.
     */
    private Logger() {
        this.appendToStdOut = false;        
    }
    
    /**
     * Returns whichever Logger was built first, which may or may not carry a collector.
     */
    public static Logger getInstance() {
        if (staticLoggerInstance == null) staticLoggerInstance = new Logger();
        return staticLoggerInstance;
    }
    
    /**
     * The path comes from the working directory, so with user.dir "/opt/x" it is
     * "/opt/x/scripts/unix.any.FtpUsersV1/config/Log4j.properties". Each call reconfigures log4j
     * for the whole JVM.
     */
    public void loggInit() {                
        String logConfigFilePath = System.getProperty("user.dir") + "/scripts/" +FtpUsersV1.class.getName()+"/config/Log4j.properties";

        PropertyConfigurator.configure(logConfigFilePath);        
    }

    /**
     * Every level method goes through printLog, so whether output appears depends only on the
     * debug threshold of the log4j logger, not on the method name.
     */
    public void debug(Object message) {
        printLog(Level.DEBUG, message);
    }

    public void info(Object message) {
        printLog(Level.INFO, message);
    }
        
    public void warn(Object message) {
        printLog(Level.WARN, message);
    }
        
    public void error(Object message) {
        printLog(Level.ERROR, message);
    }
        
    public void fatal(Object message) {
        printLog(Level.FATAL, message);
    }
        

    /**
     * Sets whether output should also be appended to stdout. The request is
     * only honoured when the collector.debug system property is true.
     *
     */
    public void setAppendToStdout(boolean toBeAppended) {        
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // If the property is absent, stdout stays off whatever the caller asks.
        this.appendToStdOut = Boolean.getBoolean("collector.debug") && toBeAppended;
    }

    /**
     * This method will return at which line of the code has the logging method 
     * being used inside the collector Java class.
     */
    private String getLogCallerTrace(int loggerDepth) {        

        // First print out the stack trace and cut it out into lines, trying to find the
        // line which describes the caller:

        Throwable th = new Throwable();
        // The printed trace has "java.lang.Throwable" on its first line and one frame per
        // following line, so lines[loggerDepth + 1] skips that header. A depth past the stack size
        // throws ArrayIndexOutOfBoundsException.
        CharArrayWriter caw = new CharArrayWriter();
        th.printStackTrace(new PrintWriter(caw));

        String printedStack = new String (caw.toCharArray());
        // StringTokenizer treats each separator character as a delimiter, so both parts of "\r\n"
        // split lines and empty lines are dropped.
        String [] lines = splitString(printedStack, System.getProperty("line.separator"));

        // Extract the information with the collector's class name and the line at which
        // the logger function was called, something like:
        // "at unix.any.FtpUsersV1.executeV2(FtpUsersV1.java:123)"

        String line = lines[loggerDepth + 1];
        // A frame line such as "\tat a.B.m(B.java:12)" splits on the space into "\tat" and
        // "a.B.m(B.java:12)".
        String [] splitted = splitString(line, " ");

        // Return only the actual class name and line number:

        if (splitted.length > 1) {
            return splitted[1];
        }
        else {
            // If there is no space, the whole frame line is returned unchanged.
            return line;
        }                      
    }

    /**
     * Splits the string into the tokens separated by any of the delimiter characters.
     */
    private static String [] splitString(String s, String delimiter) {

        // Delimiters form a character set and empty tokens are skipped, so "a||b" split on "|"
        // gives ["a","b"].
        StringTokenizer st = new StringTokenizer(s, delimiter);
        ArrayList tokens = new ArrayList();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        String [] result = new String[tokens.size()];
        for (int i=0; i< result.length; i++) {
            result[i] = (String) tokens.get(i);
        }
        return result;
    }

    /**
     * This method will print out to the logging back-end
     * the runtime environment of the Collector. This data will be formatted and printed
     * depending on the actual Collector.
     */
    public void logCollectorEntryInformation() {
        // Collect the runtime information here:
        // - timestamp and system information

        // These will be printed out every time, but specific 
        // information will be printed only when its respective
        // collector will run

        printLog(Level.DEBUG, "<<<### ----- Collector entry information BEGINS ----- ###>>>");

        printLog(Level.DEBUG, "General runtime information: ");

        // The "S" pattern prints milliseconds unpadded, so 5 ms shows as ",5" and 123 ms as
        // ",123".
        printLog(Level.DEBUG, "Timestamp: " + dateFormat.format(new Date()));

        // Process the system properties here, getting the current collector runtime:

        printLog(Level.DEBUG, "\tJava vendor: " + System.getProperty("java.vendor"));
        printLog(Level.DEBUG, "\tJava version: " + System.getProperty("java.version"));
        printLog(Level.DEBUG, "\tClass version: " + System.getProperty("java.class.version"));
        printLog(Level.DEBUG, "\tOS name: " + System.getProperty("os.name"));
        printLog(Level.DEBUG, "\tOS arch: " + System.getProperty("os.arch"));
        printLog(Level.DEBUG, "\tOS vers: " + System.getProperty("os.version"));
        printLog(Level.DEBUG, "\tUser name: " + System.getProperty("user.name"));
        
        //
        // Get the Version info from the plugin jar:
        //        
        try {

          // Loaded by reflection so a missing Version class does not stop the collector. Any
          // failure, including a null result from one of the calls, lands in the catch below, and
          // lines already printed stay in the log.
          Class versionClass = Class.forName("com.ibm.jac.Version");

          Object version = versionClass.newInstance();

          // A null parameter-type list selects the no-argument method.
          Method m = versionClass.getMethod("getBuildInfo",null);
          Object result = m.invoke(version,null);
                               
          printLog(Level.DEBUG, "\tV. build info: " + result.toString());

          m = versionClass.getMethod("getCMVCInfo",null);
          result = m.invoke(version,null);
                   		           
          printLog(Level.DEBUG, "\tV. CMVC info : " + result.toString());
                   
          m = versionClass.getMethod("getFix",null);
          result = m.invoke(version,null);
                   	           
          printLog(Level.DEBUG, "\tV. fix       : " + result.toString());
                   
         }
         catch (Exception e) {
                
           printLog(Level.DEBUG, "client Version class not available in runtime");                
         }        

        // The collector section and the closing ENDS marker are printed only for a Logger that
        // holds a collector.
        if (collector != null) {

            printLog(Level.DEBUG, "Collector Name: " + this.collector.getClass().getName());
            
            // Get all the parameters configured in this collector call:
            
            printLog(Level.DEBUG, "Collector parameter status: ");
            
            Vector params = collector.getParameters();
            
            Iterator paramsIterator = params.iterator();
            
            while (paramsIterator.hasNext()) {
                
                String parameterName = (String) paramsIterator.next();
                
                printLog(Level.DEBUG, "\tname: " + parameterName);
                
                Iterator valuesIterator = this.collector.getParameterValues(parameterName).iterator();
                
                while (valuesIterator.hasNext()) {
                    
                    String parameterValue = (String) valuesIterator.next();
                    
                    printLog(Level.DEBUG, "\tvalue: " + parameterValue);
                }
                
                // The placeholder is printed only when the parameter has no values, so every
                // listed name shows at least one value line.
                if (collector.getParameterValues(parameterName).size() == 0) {
                    
                    printLog(Level.DEBUG, "\tvalue: " +  "#NO_VALUES_PROVIDED#");
                }                
            }
            
            // Get the operationg system supported by this collector:
            
            printLog(Level.DEBUG, "Supported OSes: ");
            
            String [] supportedOSes = collector.getCompatibleOS();
            
            for (int i=0; i< supportedOSes.length; i++) {
                printLog(Level.DEBUG, "\tplatform: " + supportedOSes[i]);
            }
            
            // Get the collector release number:

            printLog(Level.DEBUG, "Collector release number: " + collector.getReleaseNumber());
            
            printLog(Level.DEBUG, "<<<### ----- Collector entry information ENDS ----- ###>>>");
        }        
    }

    /**
     * This method will process the output messages for the current collector information.
     *
     * This should produce something like this:
     *
     * <<<%%% ----- Collector EXIT information BEGINS ----- %%%>>>
     *
     * Timestamp: <timestamp>
     *
     * Table: MY_TABLE
     *          Table headers: COLUMN1 | COLUMN2 | ... | COLUMNn
     *          Table row: COLUMN1_VAL | COLUMN2_VAL | ...| COLUMNn_VAL
     * ...
     *          Table row: COLUMN1_VAL | COLUMN2_VAL | ...| COLUMNn_VAL
     *
     * <<<%%% ----- Collector EXIT information ENDS ----- %%%>>>
     * ...
     */
    public void logResultMessages(Message [] result) {
        // Element 0 of each data vector must be a String[] of headers, and the following elements
        // must be Object[] rows. With an empty result array only the BEGINS line and the timestamp
        // are printed.
        printLog(Level.DEBUG, "<<<%%% ----- Collector EXIT information BEGINS ----- %%%>>>");        
        printLog(Level.DEBUG, "Timestamp: " + dateFormat.format(new Date()));        

        for (int i=0; i< result.length; i++) {

            // Get the current message:

            Message m = result[i];

            // Gen the table name from it:

            Vector dataVector = m.getDataVector();

            printLog(Level.DEBUG, "Table: " + m.getTable());

            // The table headers are the ones defined in the first element of the dataVector:

            String [] headers = (String []) dataVector.elementAt(0);

            // Join the columns with the column separator token:

            StringBuffer headersString = new StringBuffer();

            for (int j=0; j< headers.length; j++) {
                if (j > 0) {
                    headersString.append(COLUMN_SEPARATOR);
                }
                headersString.append(headers[j]);
            }            
            printLog(Level.DEBUG, "\tTable headers: " + headersString);

            // Process now the vector data part, converting the elements:                        

            // Start from the second element...

            for (int r=1; r< dataVector.size(); r++) {

                // Null cells are appended as the text "null".
                Object [] values = (Object []) dataVector.elementAt(r);

                // Join the columns with the column separator:

                StringBuffer rowString = new StringBuffer();

                for (int k=0; k< values.length; k++) {
                    if (k > 0) {
                        rowString.append(COLUMN_SEPARATOR);
                    }
                    rowString.append(values[k]);
                }                
                printLog(Level.DEBUG, "\t    Table row: " + rowString);                
            }
            // The ENDS marker is printed once per message, inside the loop.
            printLog(Level.DEBUG, "<<<%%% ----- Collector EXIT information ENDS ----- %%%>>>");
        }
    }
    
    /**
     * This method is the actual one used to print the messages. Every message
     * is written at debug level to log4j, only when debug logging is enabled,
     * and then also to stdout when appendToStdOut is set.
     *
     */
    private void printLog(Level level, Object msg) {

        // The level argument never reaches log4j. Messages are already built by the time this
        // check runs, so it only decides whether they are written.
        if (log.isDebugEnabled()) {

            log.debug(msg);

            // A copy goes to stdout when setAppendToStdout turned it on.
            if (appendToStdOut) {
                System.out.println(msg);
            }
        }        
    }
}
