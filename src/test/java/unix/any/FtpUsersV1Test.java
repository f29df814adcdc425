/*
 * Drives FtpUsersV1 end to end through the host's RunCollector.main, the way a command-line start
 * would, and checks the lines it prints: the description, each returned table with its header and
 * rows, and each logged message. run swaps System.out for a buffer around the call, and it is
 * public so that LoggerTest can reuse it. runOn wraps run with temporarily changed os.name and
 * os.version, so the collector picks its default file as it would on that system. Both change
 * state for the whole JVM and put it back in finally, so runs must not overlap in parallel
 * threads.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.RunCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs FtpUsersV1 in the stand-in host, as the README's start does, and reads what it prints.
 */
public class FtpUsersV1Test {

  /**
   * Folder for the ftpusers files that the tests write.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Runs the collector with the given NAME=value arguments and returns what the host printed.
   */
  public static String run(String... parameters) throws Exception {
    // 1. The collector class goes first, as on the start's command line.
    String[] args = new String[parameters.length + 1];
    // RunCollector loads args[0] by Class.forName, so run("FILE_NAME=/a") becomes
    // {"unix.any.FtpUsersV1", "FILE_NAME=/a"}.
    args[0] = FtpUsersV1.class.getName();
    System.arraycopy(parameters, 0, args, 1, parameters.length);

    // 2. Catch stdout for the length of the run.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer; the expected text uses \n, which assumes the
    // JVM's line separator is \n.
    System.setOut(new PrintStream(printed, true));
    try {
      RunCollector.main(args);
    } finally {
      // Restored even when main throws, so JUnit and later tests print to the real stdout again.
      System.setOut(out);
    }
    return printed.toString();
  }

  /**
   * Runs the collector with no FILE_NAME as if on the named OS and version.
   */
  private static String runOn(String osName, String osVersion) throws Exception {
    String name = System.getProperty("os.name");
    String version = System.getProperty("os.version");
    System.setProperty("os.name", osName);
    System.setProperty("os.version", osVersion);
    try {
      // No FILE_NAME is given, so the collector has to choose its own path from the changed
      // properties.
      return run();
    } finally {
      // Put back so that later tests see the real OS.
      System.setProperty("os.name", name);
      System.setProperty("os.version", version);
    }
  }

  /**
   * Writes a file in the temporary folder.
   */
  private File write(String text) throws Exception {
    // A fresh, uniquely named file, which the rule deletes after the test.
    File file = folder.newFile();
    FileWriter writer = new FileWriter(file);
    writer.write(text);
    writer.close();
    return file;
  }

  @Test
  public void listsEachUserLineTrimmedInOrder() throws Exception {
    // Mixes a comment, a blank line and a padded name in among plain users.
    File file = write("root\n# a comment\n\n  bin  \nnobody\n");

    String printed = run("FILE_NAME=" + file);

    // Expected result: the comment and the blank line are dropped, "  bin  " is trimmed to "bin",
    // and file order is kept; each row prints as Arrays.asList of its cells after two spaces.
    assertTrue(printed, printed.contains("Message UNIX_FTPUSERS_V1\n  [USER_NAME]\n  [root]\n  [bin]\n  [nobody]\n"));
    // No line is logged at all when users were found.
    assertFalse(printed, printed.contains("Logged"));
  }

  @Test
  public void defaultPathFollowsOsNameAndVersion() throws Exception {
    // If either real file is present, the collector would read it instead of warning, so the test
    // is skipped on that machine rather than failed.
    Assume.assumeFalse(new File("/etc/ftpusers").exists() || new File("/etc/ftpd/ftpusers").exists());

    // HP-UX and SunOS 5.9 expect /etc/ftpd/ftpusers, while SunOS 5.8, a bare "5" and AIX expect
    // /etc/ftpusers.
    assertTrue(runOn("HP-UX", "B.11.31").contains("Logged HCVHC0011W: File /etc/ftpd/ftpusers does not exist."));
    assertTrue(runOn("SunOS", "5.9").contains("Logged HCVHC0011W: File /etc/ftpd/ftpusers does not exist."));
    assertTrue(runOn("SunOS", "5.8").contains("Logged HCVHC0011W: File /etc/ftpusers does not exist."));
    assertTrue(runOn("SunOS", "5").contains("Logged HCVHC0011W: File /etc/ftpusers does not exist."));
    assertTrue(runOn("AIX", "7.2").contains("Logged HCVHC0011W: File /etc/ftpusers does not exist."));
    // An empty value counts as no value.
    assertTrue(run("FILE_NAME=").contains("Logged HCVHC0011W: File /etc/ftpusers does not exist."));
  }

  @Test
  public void twoFileNamesGiveOnlyTheError() throws Exception {
    // The host adds both values under FILE_NAME, in order.
    String printed = run("FILE_NAME=/a", "FILE_NAME=/b");

    // endsWith also proves that nothing is logged after the error table.
    assertTrue(printed, printed.endsWith("Message ERROR\n  [MESSAGE_ID, MESSAGE]\n"
        + "  [HCVHC0010E, Parameter FILE_NAME cannot have more than one value.]\n"));
    assertFalse(printed, printed.contains("Message UNIX_FTPUSERS_V1"));
  }

  @Test
  public void missingFileOrNoEntryGivesHeaderAndWarning() throws Exception {
    String missing = new File(folder.getRoot(), "missing").getPath();
    // The header row is still returned with no rows under it, followed by the warning.
    assertTrue(run("FILE_NAME=" + missing).endsWith("Message UNIX_FTPUSERS_V1\n  [USER_NAME]\n"
        + "Logged HCVHC0011W: File " + missing + " does not exist.\n"));

    // Holds only comments, an empty line and a whitespace-only line, so the file names no user.
    File comments = write("# root\n\n   \n  # bin\n");
    // The text comes from the collector's own bundle; replacing {0} matches MessageFormat only as
    // long as the pattern has no quotes or other arguments.
    String text = ResourceBundle.getBundle("unix.any.FtpUsersV1Messages").getString("HCVUA0080W");
    assertTrue(run("FILE_NAME=" + comments).endsWith("Message UNIX_FTPUSERS_V1\n  [USER_NAME]\n"
        + "Logged HCVUA0080W: " + text.replace("{0}", comments.getPath()) + "\n"));
  }

  @Test
  public void readErrorsGiveTheirErrorMessage() throws Exception {
    // A directory given as FILE_NAME fails at opening.
    assertTrue(run("FILE_NAME=" + folder.getRoot()).contains(
        "[HCVHC0001E, An error occurred opening the file " + folder.getRoot() + ".]"));

    // A SunOS version that isn't a number comes out as the catch-all HCVHC0000E naming
    // NumberFormatException, with no users table beside it.
    String printed = runOn("SunOS", "5.x");
    assertTrue(printed, printed.contains("[HCVHC0000E, The unix.any.FtpUsersV1 collector encountered an exception"
        + " in the executeV2 method. The following exception was not handled: java.lang.NumberFormatException.]"));
    assertFalse(printed, printed.contains("Message UNIX_FTPUSERS_V1"));

    // Runs only where this file exists; the test expects it to open but fail when read, which
    // gives the read error rather than the open error.
    Assume.assumeTrue(new File("/proc/self/mem").exists());
    assertTrue(run("FILE_NAME=/proc/self/mem").contains(
        "[HCVHC0002E, An error occurred reading the file /proc/self/mem.]"));
  }

  @Test
  public void hostDescribesTheCollector() throws Exception {
    // The file need not exist, because the description is printed before executeV2 runs.
    String printed = run("FILE_NAME=/a");

    assertTrue(printed, printed.startsWith("Description: Collects the users listed in the ftpusers file."));
    // Compatible OS names are joined by spaces, Parameters is the Vector's toString, and each
    // column name follows a space after the colon that ends the table name.
    assertTrue(printed, printed.contains("\nRelease: 3\nCompatible OS: LINUX SUNOS HP-UX AIX\n"
        + "Parameters: [FILE_NAME]\nTable UNIX_FTPUSERS_V1: USER_NAME\n"));
  }
}
