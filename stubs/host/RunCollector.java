/*
 * Stand-in for the host program that loads collectors: a short start that runs one collector on
 * this machine and prints what the host would ship to its server.
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

/**
 * Runs a collector: RunCollector &lt;collector class&gt; [NAME=value ...].
 */
public class RunCollector {

    /**
     * Loads the collector by class name, hands in the parameter values, describes the collector,
     * runs it and prints the returned tables and logged messages.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: RunCollector <collector class> [NAME=value ...]");
            return;
        }

        // 1. Load the collector by name.
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();

        // 2. Hand in each NAME=value as one value of NAME; "NAME=" is an empty value.
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
        }

        // 3. Describe the collector.
        System.out.println(collector.getDescription());
        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println("Compatible OS: " + String.join(" ", collector.getCompatibleOS()));
        System.out.println("Parameters: " + collector.getParameters());
        CollectorV2.CollectorTable[] tables = collector.getTables();
        for (int i = 0; i < tables.length; i++) {
            Vector columns = tables[i].getColumns();
            StringBuffer names = new StringBuffer();
            for (int j = 0; j < columns.size(); j++) {
                names.append(' ').append(((CollectorV2.CollectorTable.Column) columns.elementAt(j)).getName());
            }
            System.out.println("Table " + tables[i].getName() + ":" + names);
        }

        // 4. Run it and print each returned table, header row first.
        Message[] result = collector.executeV2();
        for (int i = 0; i < result.length; i++) {
            System.out.println("Message " + result[i].getTable());
            Vector data = result[i].getDataVector();
            for (int r = 0; r < data.size(); r++) {
                System.out.println("  " + Arrays.asList((Object[]) data.elementAt(r)));
            }
        }

        // 5. Print the logged messages.
        Vector logged = collector.getLoggedMessages();
        for (int i = 0; i < logged.size(); i++) {
            String[] message = (String[]) logged.elementAt(i);
            System.out.println("Logged " + message[0] + ": " + message[1]);
        }
    }
}
