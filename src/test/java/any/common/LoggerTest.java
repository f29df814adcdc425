/*
 * Checks the text that Logger appends to a log file while FtpUsersV1 runs in the host. Each helper
 * notes the log's length, lets FtpUsersV1Test.run drive the collector, and then reads back only
 * the bytes added since. The log sits at a fixed path under the working directory and keeps
 * growing across runs and tests, so every assertion looks for substrings in its own slice rather
 * than in the whole file. One test also calls Logger.getInstance().logResultMessages directly.
 * Another sets the collector.debug system property and must clear it again, so that other tests
 * see plain stdout.
 */
package any.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import com.ibm.jac.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unix.any.FtpUsersV1Test;

/**
 * Reads what the Logger writes while FtpUsersV1 runs in the stand-in host.
 */
public class LoggerTest {

    /**
     * Folder for the ftpusers file that the tests write.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The log file that the shipped Log4j.properties names.
     */
    private static final File LOG = new File(System.getProperty("user.dir"), "scripts/unix.any.FtpUsersV1/log/FtpUsersV1.log");

    /**
     * Runs the collector with the given NAME=value arguments and returns what it added to the log.
     */
    private static String logOf(String... parameters) throws Exception {
        // File.length() gives 0 when the log doesn't exist yet, so on the first run the whole new
        // file is read.
        long start = LOG.length();
        FtpUsersV1Test.run(parameters);
        return logSince(start);
    }

    /**
     * Returns what was added to the log after it held the given number of bytes.
     */
    private static String logSince(long start) throws Exception {
        RandomAccessFile log = new RandomAccessFile(LOG, "r");
        // The slice size is the growth since start, which relies on the log only growing between
        // the two calls and on that growth fitting in an int.
        byte[] added = new byte[(int) (log.length() - start)];
        log.seek(start);
        log.readFully(added);
        log.close();
        // Decodes with the platform's default charset.
        return new String(added);
    }

    /**
     * Writes an ftpusers file with two users.
     */
    private String usersFile() throws Exception {
        File file = folder.newFile();
        FileWriter writer = new FileWriter(file);
        // Two user lines, which the exit test expects back as the rows root and bin.
        writer.write("root\nbin\n");
        writer.close();
        return file.getPath();
    }

    @Test
    public void entryInformationIsLogged() throws Exception {
        String file = usersFile();
        String log = logOf("FILE_NAME=" + file);

        assertTrue(log, log.contains("Collector entry information BEGINS"));
        // The expected values come from the running JVM's own properties, so the check holds on
        // any machine.
        assertTrue(log, log.contains("\tJava version: " + System.getProperty("java.version")));
        assertTrue(log, log.contains("\tOS name: " + System.getProperty("os.name")));
        assertTrue(log, log.contains("Collector Name: unix.any.FtpUsersV1"));
        // The trailing newline makes sure the whole path is the logged value, not just a prefix of
        // it.
        assertTrue(log, log.contains("\tname: FILE_NAME\n") && log.contains("\tvalue: " + file + "\n"));
        // Each compatible platform gets its own line; two of the four are checked.
        assertTrue(log, log.contains("\tplatform: LINUX\n") && log.contains("\tplatform: AIX\n"));
        assertTrue(log, log.contains("Collector release number: 3\n"));
        assertTrue(log, log.contains("Collector entry information ENDS"));

        // With no arguments the host hands in no values, and the entry block shows this
        // placeholder instead of a value line.
        assertTrue(logOf().contains("\tvalue: #NO_VALUES_PROVIDED#\n"));
    }

    @Test
    public void exitInformationIsLogged() throws Exception {
        String log = logOf("FILE_NAME=" + usersFile());

        assertTrue(log, log.contains("Table: UNIX_FTPUSERS_V1\n"));
        assertTrue(log, log.contains("\tTable headers: USER_NAME\n"));
        assertTrue(log, log.contains("\t    Table row: root\n") && log.contains("\t    Table row: bin\n"));
        assertTrue(log, log.contains("Collector EXIT information ENDS"));

        // Passing the temporary folder itself, a directory, makes opening fail, so the run returns
        // only the error table, logged with its two headers joined by " | ".
        log = logOf("FILE_NAME=" + folder.getRoot());
        assertTrue(log, log.contains("\tTable headers: MESSAGE_ID | MESSAGE\n"));
        assertTrue(log, log.contains("\t    Table row: HCVHC0001E | An error occurred opening the file " + folder.getRoot() + ".\n"));
        assertFalse(log, log.contains("Table: UNIX_FTPUSERS_V1"));

        // Empty leading cells keep their separators, so the columns still line up.
        long start = LOG.length();
        // The header is a String[] and the row an Object[], the same layout that errorMessage
        // builds, and they are logged through Logger.getInstance() without any collector run.
        Message message = new Message("T");
        message.getDataVector().addElement(new String[] {"", "B"});
        message.getDataVector().addElement(new Object[] {"", "b"});
        Logger.getInstance().logResultMessages(new Message[] {message});
        log = logSince(start);
        // Cells are joined with " | ", so an empty first cell gives "Table headers: " + "" + " |
        // B", which puts two spaces before the bar.
        assertTrue(log, log.contains("\tTable headers:  | B\n") && log.contains("\t    Table row:  | b\n"));
    }

    @Test
    public void collectorDebugCopiesTheLogToStdout() throws Exception {
        String file = "FILE_NAME=" + usersFile();
        // Without the property, the log text stays out of stdout.
        assertFalse(FtpUsersV1Test.run(file).contains("Collector entry information BEGINS"));

        System.setProperty("collector.debug", "true");
        try {
            String printed = FtpUsersV1Test.run(file);
            // The stdout copy carries the full banner around the heading, and it carries the exit
            // rows as well.
            assertTrue(printed, printed.contains("<<<### ----- Collector entry information BEGINS ----- ###>>>\n"));
            assertTrue(printed, printed.contains("\t    Table row: root\n"));
        } finally {
            // Cleared in finally, so that later tests in the same JVM, whose stdout checks use
            // endsWith, don't get log text mixed in.
            System.clearProperty("collector.debug");
        }
    }
}
