package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator's headless host: a 240x320 device with in-memory record
 * stores, and the test and the game loaded through the host's MIDletClassLoader, which rewrites
 * resource reads as it does for the MIDlet.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

    private static MIDletClassLoader loader;

    /**
     * JUnit classes the tests name; they stay the runner's own, so annotations and failures match.
     * So does the base of the accessors Java generates after a method is called often by reflection.
     */
    private static final String[] JUNIT = {"org.junit.Test", "org.junit.Before", "org.junit.After",
        "org.junit.runner.RunWith", "org.junit.Assert", "unnamed.MidletRunner", "jdk.internal.reflect.ConstructorAccessorImpl"};

    public MidletRunner(Class<?> testClass) throws Exception {
        // The test class is loaded again through the host's loader, so the test and the game share
        // one set of MIDP classes.
        super(host().loadClass(testClass.getName()));
    }

    /**
     * Built once and shared by every test class. It is synchronized because runners may be built
     * in parallel.
     */
    private static synchronized MIDletClassLoader host() throws Exception {
        if (loader == null) {
            // Set before Headless is created, so no display is needed.
            System.setProperty("java.awt.headless", "true");
            Headless headless = new Headless();
            // The emulator is held in a private field; reflection is the only way here to
            // configure it.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common common = (Common) field.get(headless);
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    org.microemu.device.j2se.J2SEDevice.class);
            Method create = Common.class.getDeclaredMethod("createMIDletClassLoader", boolean.class);
            create.setAccessible(true);
            loader = (MIDletClassLoader) create.invoke(common, true);
            loader.addURL(new File("target/test-classes").toURI().toURL());
            loader.addURL(new File("target/classes").toURI().toURL());
            // Resource reads made by the game go through the same loader.
            MIDletResourceLoader.classLoader = loader;
            for (String shared : JUNIT) {
                // These names skip the loader's rewriting and stay shared with JUnit.
                loader.disableClassPreporcessing(shared);
            }
        }
        return loader;
    }
}
