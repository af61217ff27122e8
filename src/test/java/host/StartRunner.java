/*
 * Reads a script file line by line. Each line is split into a command word and the rest, which is
 * passed to the matching App step, and the line is printed after "> " before its output. Blank
 * lines and lines starting with # are skipped. A line with no rest gets "{}". Any word the switch
 * does not know is sent as a native channel route, with the rest as JSON arguments.
 */
package host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and plays the script named by -Dscript, one step a
 * line, printing what the app does (see README). The app starts before the first step that is not
 * a data, install or lastexit step, so what those set up first is there at the start. Not part of
 * the test suite (its name ends in Runner); run it with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    /**
     * Steps that set up state the app reads at start. They are static on App, so they need no
     * activity.
     */
    private static final List<String> BEFORE_START = Arrays.asList("data", "install", "lastexit");

    @Test
    public void run() throws Exception {
        App app = new App(System.out::println);
        boolean started = false;
        // The path comes from the script system property; without it, Paths.get receives null and
        // the run fails before any step.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Splits only at the first run of whitespace, so JSON with spaces stays whole; "wait
            // 2.5" gives "wait" and "2.5".
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "{}";
            // A script that holds only before-start steps never starts the app.
            if (!started && !BEFORE_START.contains(parts[0])) {
                System.out.println("start: MainActivity");
                app.start();
                started = true;
            }
            System.out.println("> " + line);
            switch (parts[0]) {
                case "data":
                    App.writeData(rest);
                    break;
                case "install":
                    App.install(rest);
                    break;
                case "lastexit":
                    // "lastexit 10 user request" gives reason 10 and the description "user
                    // request"; with no description, an empty one is used.
                    String[] exit = rest.split("\\s+", 2);
                    App.lastExit(Integer.parseInt(exit[0]), exit.length > 1 ? exit[1] : "");
                    break;
                case "permission":
                    // Anything other than exactly "granted" denies, including a bare "permission"
                    // line, whose rest is "{}".
                    app.answerPermission(rest.equals("granted"));
                    break;
                case "intent":
                    app.intent(rest);
                    break;
                case "sleep":
                    app.sleepSeconds(Double.parseDouble(rest));
                    break;
                case "wait":
                    app.waitSeconds(Double.parseDouble(rest));
                    break;
                case "tap":
                    app.tap();
                    break;
                case "background":
                    app.background();
                    break;
                case "foreground":
                    app.foreground();
                    break;
                case "result":
                    // "result 7 -1 {...}" gives request code 7, result code -1 and the extras
                    // JSON; without the third part the intent carries no extras.
                    String[] args = rest.split("\\s+", 3);
                    app.result(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
                    break;
                default:
                    app.call(parts[0], rest);
            }
        }
    }
}
