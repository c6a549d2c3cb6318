package com.daltevio;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts a MIDlet of the suite in MicroEmulator's Headless host, in the test's JVM, and waits
 * for what the MIDlet does on its own threads.
 */
public final class Phone {

    private Phone() {
    }

    public static void start(String midlet) {
        System.setProperty("java.awt.headless", "true");
        // A phone gives its locale; the host's system class loader does not.
        System.setProperty("microedition.locale", "en-US");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "target/daltevio-suite.jad", midlet});
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + millis + " ms for " + what);
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the action, and the threads it starts within the given time, print. */
    public static String printed(Runnable action, long millis) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            action.run();
            pause(millis);
        } finally {
            System.setOut(out);
        }
        return seen.toString().replace("\r", "");
    }
}
