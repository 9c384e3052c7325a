/*
 * Data shape for a scenes-configuration response: a result code and message wrap Data, which holds
 * a version, a Configure block of display and behaviour options, and a list of Tasks. Each Task
 * names a command and lists Files, each with a hash and a URL. The nested classes are inner, not
 * static, so each instance needs an enclosing ScenesConfig object.
 */
package com.tencent.vasd.config;

import java.util.ArrayList;

public class ScenesConfig {

    public int code;
    public Data data;
    public String message;

    public class Data {
        public Configure configure;
        public int version;
        public ArrayList<Task> tasks;

    }

    public class Configure {
        /**
         * Starts at 500 unless it is overwritten; this code does not fix the unit.
         */
        public long focusDelayTime= 500;
        public String loggerEndpoint;
        public String loggerLevel;
        public String index;
        public Style style;
        public String backgroundColor;
        public String wxShareAppID;
        public String qqShareAppID;
        public String fileProviderAuthorities;
        public boolean disablePreloadInCellularNetwork;
        public boolean disablePrerenderInCellularNetwork;
        public boolean prerender;
        public boolean listenBackBtn;
        public boolean enableClickingThrough;
        public boolean delayInMain;
        public boolean reserveStatusBar;
        public boolean useSeparateActivity;
        public boolean disableHitAnimation;
        public boolean directFocus;
        public boolean enableViewDrag;
    }
    public class File{
        public String hash;
        public String url;
    }

    public class Task {
        public ArrayList<File>  files;
        public long  expire;
        public int reserveCount;
        public String command;
        public String  name;
    }

    public class Style {
        public String width;
        public String height;
        public String left;
        public String top;
        public String right;
        public String bottom;
    }

}
