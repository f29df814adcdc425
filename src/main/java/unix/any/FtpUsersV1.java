package unix.any;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This collector collects the users listed in the ftpusers file.
 * 
 */
public class FtpUsersV1 extends CollectorV2 {

  /**
   * A collector release number is a number that is incremented every
   * time the collector code is changed resulting in a change to the collector
   * measurement results. This allows the collector sender application to
   * distinguish between the collector code changes, even if the plug-ins
   * version numbers (such as <i>.jpi</i> file names) are the same.
   */
  private static final int RELEASE = 3;

  /**
   * This array specifies one or more collection table name(s). 
   * If there's only one table collected (assumed the common case),
   * only supply the table name without appending any numcolsX to the table name.
   */
  private static final String[] TABLENAME = {
      "UNIX_FTPUSERS_V1" };


  private static final String DESCRIPTION = 
  	  "Description: Collects the users listed in the ftpusers file.\n " +
  	  "Default parameter: FILE_NAME: " +
  	  "/etc/ftpd/ftpusers on HP-UX operating system environment, " +
  	  "/etc/ftpusers on other unix operating systems enviroment.";
  
  /**
   * Logging facility for the Collector.     
   */
  private Logger log = new Logger(this);
  
  /**
   * We need to have a parameter that specifies where is the ftpusers file.
   * The default value will be treated here. The parameter value could be set
   * on the path where the ftpusers file is.
   */
    
  private static final String[] PARAMETERS = { "FILE_NAME" };
  
  /**
   * Operating system compatibility list.
   */
  private static final String[] COMPATIBLE_OS = { "LINUX", "SUNOS", "HP-UX",
      "AIX" };

  /**
   * Table definitions: this defines the data structure.
   */
  private final static CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = {
    {
      new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
    }
  };

  /**
   * Default location where the ftpusers file should be located: unix (e.g LINUX)
   */
  private static final String DEFAULT_FTPUSERS_LOCATION = "/etc/ftpusers";

  /**
   * Default location where the ftpusers file should be located: HP-UX
   */
  private static final String DEFAULT_FTPUSERS_LOCATION_HPUX = "/etc/ftpd/ftpusers";

  /**
   * Default location where the ftpusers file should be located: Solaris/SunOs
   */
  private static final String DEFAULT_FTPUSERS_LOCATION_SOLARIS_8 = "/etc/ftpusers";
  /**
   * Used for SunOS versions above 5.8. Version 5.8 and lower, or a version that cannot be split,
   * uses DEFAULT_FTPUSERS_LOCATION_SOLARIS_8.
   */
  private static final String DEFAULT_FTPUSERS_LOCATION_SOLARIS = "/etc/ftpd/ftpusers";  

  /**
   * The comment character which must be at beginning of line.
   */
  private static final String COMMENT_CHAR = "#";

  /**
   * Gets a list of the platforms supported by this Collector.
   * Returns a string array containing the compatible operating systems.
   * 
   * @return a list of the platforms supported by this Collector
   */
  public String[] getCompatibleOS() {

    return COMPATIBLE_OS;
  }

  /**
   * Gets a release number of a particular version of the collector.
   * Returns a release number of a particular version of the collector.
   * 
   * @return a release number of a particular version of the collector
   */
  public int getReleaseNumber() {

    return RELEASE;
  }

  /**
   * Gets a brief description that tells what measurements are taken by the
   * collector.
   * Returns a brief description that tells what measurements are taken by the
   * collector
   * 
   * @return a brief description that tells what measurements are taken by the
   * collector
   */
  public String getDescription() {

    return DESCRIPTION;
  }

  /**
   * Gets all the legal parameter names of this collector.  If the collector
   * doesn't have any parameters, return an empty vector.
   * Returns all the legal parameter names of this collector
   * 
   * @return all the legal parameter names of this collector
   */
  public Vector getParameters() {

    // A new Vector on each call, so callers can change it without touching PARAMETERS.
    Vector params = new Vector();

    params.addAll(Arrays.asList(PARAMETERS));

    return params;
  }

  /**
   * Gets the table definition(s) of all the tables this collector collects
   * data into.
   * Returns the table definition of a table.
   * 
   * @return the table definition of a table
   */
  public CollectorTable[] getTables() {
    
    // TABLE_DEFINITION must have one row of columns for each TABLENAME index, in the same order.
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];

    for (int i = 0; i < TABLENAME.length; i++) {

      tables[i] = new CollectorTable(TABLENAME[i]);

      for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {

        tables[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }
    
    return tables;
  }

  /**
   * Takes these parameters and performs the steps needed to perform the
   * collection task. {@link com.ibm.jac.Message}s are used to include the
   * statistical data and to report any detected problems to the sender
   * application.
   * Returns a message object including statistical data and any problems
   *         detected
   * 
   * @return a message object including statistical data and/or any problems
   *         detected
   */
  public Message[] executeV2() {

    // -- Start:
    
    log.loggInit();
    
    // This only takes effect when the collector.debug system property is true.
    log.setAppendToStdout(true); //By default it goes to the log4j!
    
    // Runs after loggInit so that log4j is configured before the first entry line.
    log.logCollectorEntryInformation();
    
    // Declarations
    BufferedReader input = null;
    // Declared outside the try blocks so the error messages in the catch can name the path.
    String ftpusers_path = null;

    // 0. Logging.
    entry(this, "executeV2");

    // 1. Get the Parameter value. We get it as a Vector, so we can check
    //    it's proper size.
    Vector filename = getParameterValues(PARAMETERS[0]);

    // 1.b. The Zero Length Parameter Trick. If an empty parameter is passed, remove it.
    for (int i = 0; i < filename.size(); i++)
    {
      // The i-- rechecks the index, because remove shifts later elements left: with ["", "/x"],
      // "/x" moves to index 0 and is checked next.
      if (filename.elementAt(i) == null || filename.elementAt(i).equals("")) {
          filename.remove(i);
          i--;
      }
    }

    // 1.c. Check if we received more than one parameter. As soon as the specific parameter
    //      is an empty string, the size will be 0 already.
    if (filename.size() > 1)
    {
      // Calls exit before the early return so the earlier entry call stays paired.
      exit(this, "executeV2");
      // More than one value returns only this error, with no table message.
      return new Message[] {
        errorMessage(
          "HCVHC0010E",
          "com.ibm.jac.msg.CollectorMessages",
          "Parameter {0} cannot have more than one value.",
          new Object[] { PARAMETERS[0] })
      };
    }

    // 2. Initialize the data collection container model. This is the basic
    //    return object of the collect statement.
    Message[] stats = new Message[TABLENAME.length];

    // 3. Capture metadata table structure. We'll need this for the checks when loading the
    //    table svector.
    Vector[] columns = new Vector[TABLENAME.length];

    CollectorTable[] tables = getTables();

    // 3b. Use the returned vector to setup the collector containers. The Column object 
    //     contains all the data necessary to dynamically generate the table.
    for (int i = 0; i < TABLENAME.length; i++) {
     
      /* The table name comes from TABLENAME. */
      stats[i]   = new Message(TABLENAME[i]);
      // Header order follows TABLE_DEFINITION, and Logger.logResultMessages reads this first
      // element as String[].
      columns[i] = tables[i].getColumns();

      /* Setup the headers, only being the name of the columns. */
      String[] headers = new String[columns[i].size()];

      for (int j = 0; j < columns[i].size(); j++) {
        headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
      }

      // The headers are put into the stats array as the first record of the data vector
      stats[i].getDataVector().addElement(headers);
    }
    
    // 4. Perform collection.
    try {

      // The inner try turns exceptions into error messages; the outer finally closes the reader on
      // every path.
      try 
      {

        // 5. If given a valid file, we would search for that file, otherwise
        //    we need to get default file names according to the operating
        //    systems.
        if (filename.size() != 0)
        {
          // After the filtering above, this is the one non-empty value.
          ftpusers_path = (String) filename.elementAt(0);
          log.debug("Using the parameter value: " + ftpusers_path);
        }
        else
        {
          // Get the OS information:
          log.debug("os.name = " + System.getProperty("os.name"));
          
          // JVMs report "HP-UX" and "SunOS"; the comparison ignores case, so "SunOS" matches
          // "SUNOS".
          if ("HP-UX".equalsIgnoreCase(System.getProperty("os.name")))
          {
            ftpusers_path = DEFAULT_FTPUSERS_LOCATION_HPUX;
          } 
          else if ("SUNOS".equalsIgnoreCase(System.getProperty("os.name")))
          {
              // Use the "old" path if the system version is 5.8 or lower.
              String osVersion = System.getProperty("os.version");

              log.debug("os.version = " + osVersion);

              // For "5.10" this gives major 5 and minor 10. Tokens after the second, as in
              // "5.11.1", are ignored.
              StringTokenizer st = new StringTokenizer(osVersion,".");

              if (st.countTokens() >= 2) {
                  
                  // A token that is not a number, such as "10-beta", throws NumberFormatException
                  // and leads to the generic HCVHC0000E error below.
                  int major = Integer.parseInt(st.nextToken());                  
                  int minor = Integer.parseInt(st.nextToken());

                  // 5.8 and 4.x use the old path; 5.9, 5.10 and 6.0 use the new one.
                  if (major >= 5 && (major != 5 || minor > 8)) {
                      ftpusers_path = DEFAULT_FTPUSERS_LOCATION_SOLARIS;                      
                  }
                  else
                  {
                      ftpusers_path = DEFAULT_FTPUSERS_LOCATION_SOLARIS_8;
                  }
              }
              else
              {
                  // Version cannot be parsed, assume the old path
                  ftpusers_path = DEFAULT_FTPUSERS_LOCATION_SOLARIS_8;
              }                
          }
          else
          {
            // Otherwise we can use the general system location
          	ftpusers_path = DEFAULT_FTPUSERS_LOCATION;
          }
        }
      
        log.debug("FtpUsers read from path: " + ftpusers_path);

        // Create the file object
        File ftpusers_file = new File(ftpusers_path);
  
        // 6. Check if the file exists
        if (ftpusers_file.exists()) {
          
          // boolean representing if any valid
          // entry was found within the ftpusers file
          boolean entry_found = false;
          
          // If the file exists, read it. Otherwise just don't return any rows.
          input = new BufferedReader(new FileReader(ftpusers_file));

          String line = null; // not declared within while loop

          while ((line = input.readLine()) != null) {
            
            // Blank lines and lines whose first non-blank character is "#" are skipped.
            line = line.trim();
            if (line.length() > 0 && !line.startsWith(COMMENT_CHAR)) {
              
              // we have found at least one valid entry
              entry_found = true;
              
              // Created as String[] with one cell per column; only USER_NAME is filled.
              Object record[] = new String[TABLE_DEFINITION[0].length];
              
              // Add record to data vector
              record[0] = line;
              stats[0].getDataVector().addElement(record);
            }
          }
          
          // A file with no valid entries still returns the table with just its headers, plus this
          // warning.
          if (! entry_found) {
            // write warning into collector log message
            // that no valid entry has been found within the file
            logMessage("HCVUA0080W", "unix.any.FtpUsersV1Messages", 
                "No valid entry found in ftpusers file {0}.", 
                new Object[]{ftpusers_path});
          }
          
        } else {
        	// ftpusers file could not be found
          logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", 
                     new Object[] {ftpusers_path});
        }
      }
      catch (Exception e)
      {
        // 8. Data load errors.
        stackTrace(e, this, "executeV2");
        log.debug(e.getMessage());

        // FileNotFoundException is a subclass of IOException, so it must be tested first or
        // HCVHC0001E would never be chosen.
        if (e instanceof FileNotFoundException)
        {
          // Replacing stats discards any rows read before the failure.
          stats = new Message[] {
            errorMessage("HCVHC0001E",
                         "com.ibm.jac.msg.CollectorMessages",
                         "An error occurred opening the file {0}.",
                         new Object[] { ftpusers_path })
          };
        }
        else if (e instanceof IOException)
        {
          stats = new Message[] {
            errorMessage("HCVHC0002E",
                         "com.ibm.jac.msg.CollectorMessages",
                         "An error occurred reading the file {0}.",
                         new Object[] { ftpusers_path })
          };
        }
        else
        {
          stats = new Message[] {
            errorMessage("HCVHC0000E",
                         "com.ibm.jac.msg.CollectorMessages",
                         "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                         new Object[] { getClass().getName(), "executeV2", e.getClass().getName() })
          };
        }
      }
    }
    finally
    {
      // 9. We should always do our cleanup now.
      try {
        // Errors on close are ignored so they do not replace the result already built.
        if (input != null) input.close();
      } catch (Exception ex) {}
    }
    
    // 10. Logging.
    exit(this, "executeV2");
    
    // Logs either the collected rows or the error message that replaced them.
    log.logResultMessages(stats);

    // 12. Return the collected measurements
    return stats;
  }
}
