/*
 * Callbacks for when a city is added to or removed from the list.
 */
package com.zenrinor.launcher.weather;

public interface OnCityListChangedListener {
    void onCityAdded();
    void onCityRemoved(int position);
}
