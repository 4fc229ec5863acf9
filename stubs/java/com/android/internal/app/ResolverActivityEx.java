// Stand-in for the home chooser class that the framework of LG phones holds (the system's own
// class is used on such a phone); here it is the platform's chooser.
package com.android.internal.app;

public class ResolverActivityEx extends com.android.internal.app.ResolverActivity {
}
