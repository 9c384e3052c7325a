package app.notify;

// Resource id of the notification icon drawable
public final class NotifyIcons {
    /**
     * Resource ids come from the build, so this literal must match the generated id.
     */
    public static final int stat_sys_third_app_notify = 2131165366;
}
