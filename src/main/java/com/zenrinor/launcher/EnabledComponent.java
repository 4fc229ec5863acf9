package com.zenrinor.launcher;

/**
 * One component in a stored set of components (hidden, locked or notification-enabled apps).
 */
public class EnabledComponent {
    public String packageName;
    public String className;

    public EnabledComponent(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
