package com.zenrinor.launcher;

import com.themelauncher.pokemon.R;

/**
 * Attribute sets of the project's own views, read with obtainStyledAttributes. Each array is in
 * ascending attribute id order (the attrs are declared in that order and named so that they sort
 * the same way), and the index of an attribute in its array is the index the views read.
 */
public class Styleables {

    public static class StyleAttributes {
        /** Fill colour, stroke colour. */
        public static final int[] colorView = {
                R.attr.colorViewFill, R.attr.colorViewStroke
        };
        /** Title text or string resource. */
        public static final int[] TitlePreference = {
                R.attr.preferenceTitle
        };
        /** summaryOn, summaryOff, switchTextOn, switchTextOff, disableDependentsState. */
        public static final int[] FixedSwitchPreference = {
                R.attr.fsp1SummaryOn, R.attr.fsp2SummaryOff, R.attr.fsp3SwitchTextOn,
                R.attr.fsp4SwitchTextOff, R.attr.fsp5DisableDependentsState
        };
    }
}
