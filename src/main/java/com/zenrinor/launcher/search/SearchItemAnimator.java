/*
 * Subclasses DefaultItemAnimator without changing any of its behavior.
 */
package com.zenrinor.launcher.search;

import android.support.v7.widget.DefaultItemAnimator;

public class SearchItemAnimator extends DefaultItemAnimator {
}
