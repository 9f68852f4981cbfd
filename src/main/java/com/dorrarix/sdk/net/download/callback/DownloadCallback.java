package com.dorrarix.sdk.net.download.callback;

/**
 * Outcome of a file download, run on the looper of the thread that started it: onStart, then
 * onSuccess with the file's path or onError, then onFinish.
 */
public abstract class DownloadCallback
{
    public void onStart()
    {
    }

    public void onSuccess(String path)
    {
    }

    public void onError(Exception e)
    {
    }

    public void onPause()
    {
    }

    public void onCancel()
    {
    }

    public void onFinish()
    {
    }
}
