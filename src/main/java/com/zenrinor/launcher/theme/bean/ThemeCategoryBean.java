package com.zenrinor.launcher.theme.bean;

/**
 * A theme category of the store: its name, icon and id (the tag its themes are listed under).
 */
public class ThemeCategoryBean {
    public String category;
    public String iconUrl;
    public String id;
}
