package pl.dorbezo.android.remotelog;

import android.content.Context;

public class RemoteLogConfig
{
    public static Context context = null;
    protected static String tag = "RemoteLog";
    // Adres serwera logów, do którego RemoteLogSynchronizeIntentService wysyła wpisy
    public static String serverUrl = "http://logs.example/remotelog.php";
}
