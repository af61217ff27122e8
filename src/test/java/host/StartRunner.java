package host;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric and plays the script named by -Dscript, one step a
 * line, printing what the app does (see README). The app starts before the first step that is not
 * a data step, so data written first is there at the start. Not part of the test suite (its name ends in
 * Runner); run it with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    @Test
    public void run() throws Exception {
        App app = new App(System.out::println);
        boolean started = false;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "{}";
            if (!started && !parts[0].equals("data")) {
                System.out.println("start: MainActivity");
                app.start();
                started = true;
            }
            System.out.println("> " + line);
            switch (parts[0]) {
                case "data":
                    App.writeData(rest);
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
                    String[] args = rest.split("\\s+", 3);
                    app.result(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
                    break;
                default:
                    app.call(parts[0], rest);
            }
        }
    }
}
