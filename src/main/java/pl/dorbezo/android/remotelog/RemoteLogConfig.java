package pl.dorbezo.android.remotelog;

import android.content.Context;

public class RemoteLogConfig
{
    public static Context context = null;
    protected static String tag = "RemoteLog";
}
