package com.zenrinor.launcher.leftscreen;

/**
 * type is also the RecyclerView view type and the itemMap key in LeftScreenLayout.
 */
public class LeftScreenItem {

    // type 0 head
    // type 1 weather
    // type 2 speed
    // type 3 battery
    // type 4 app

    public int type;

}
