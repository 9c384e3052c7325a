// Stand-in for the screen recorder library's drawable ids (its resources merge into the app's, so
// its notification icon is the app's drawable "icon").
package com.hbisoft.hbrecorder;

public final class f {

    public static final int icon = com.evrivel.ue4.R.drawable.icon;
}
