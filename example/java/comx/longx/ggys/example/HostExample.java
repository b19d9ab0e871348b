package comx.longx.ggys.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs a steps file (one step a line, see {@link Host}) under Robolectric.
 * mvn -q test-compile exec:exec@example -Dsteps=example/sample.steps
 * Its main also runs the other examples: -Dexample.class=comx.longx.ggys.example.OutlineExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** args: the example class to run under Robolectric, then the steps file. */
    public static void main(String[] args) throws ClassNotFoundException {
        System.setProperty("host.steps", args[1]);
        Result result = new JUnitCore().run(Class.forName(args[0]));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("host.steps")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                host.step(line);
            }
        }
    }
}
