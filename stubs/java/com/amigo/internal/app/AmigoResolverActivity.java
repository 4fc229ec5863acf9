// Stand-in for the home chooser class that the framework of Gionee phones holds (the system's own
// class is used on such a phone); here it is the platform's chooser.
package com.amigo.internal.app;

public class AmigoResolverActivity extends com.android.internal.app.ResolverActivity {
}
