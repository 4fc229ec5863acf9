package com.zenrinor.launcher;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;

import sun.misc.Unsafe;

/**
 * Test support: Robolectric gives every test a new Application but keeps the classes and the JVM, so the app's
 * process-wide singletons and its own threads would carry one test into the next. After a test, every singleton field
 * (a static field holding an instance of its own class) of the app's initialised classes goes back to null, and the
 * app's own threads are asked to stop, as in a new process.
 */
public final class AppState {
    private static final Unsafe UNSAFE = unsafe();

    private AppState() {
    }

    public static void reset() throws URISyntaxException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().startsWith("com.zenrinor.")) continue;
            try {
                Method stop = thread.getClass().getDeclaredMethod("requestStop");
                stop.setAccessible(true);
                stop.invoke(thread);
            } catch (ReflectiveOperationException e) {
                // no stop request: the interrupt must do
            }
            thread.interrupt();
        }
        File launcher = new File(AppState.class.getClassLoader()
                .getResource("com/zenrinor/launcher/Launcher.class").toURI());
        File classes = launcher.getParentFile().getParentFile().getParentFile().getParentFile();
        for (String root : new String[] {"com/zenrinor", "com/zendanex"}) {
            reset(new File(classes, root), root.replace('/', '.'));
        }
    }

    private static void reset(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                reset(f, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                resetClass(pkg + "." + name.substring(0, name.length() - 6));
            }
        }
    }

    private static void resetClass(String name) {
        try {
            Class<?> c = Class.forName(name, false, AppState.class.getClassLoader());
            if (UNSAFE.shouldBeInitialized(c)) return;
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // a class that can't be loaded here holds no state
        }
    }

    private static Unsafe unsafe() {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
