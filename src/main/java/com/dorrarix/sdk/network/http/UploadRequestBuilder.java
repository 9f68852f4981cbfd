/*
 * Collects form fields and files in insertion order and writes them as a request body. Without
 * files, the body is the URL-encoded field string, which encodeFields also supplies for query
 * strings. With files, writeTo emits multipart parts, fields before files, each opened by the
 * shared boundary, and reports file progress to the listener. getContentType must come from the
 * same instance as writeTo, so the header carries the boundary the body uses.
 */
package com.dorrarix.sdk.network.http;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request: form fields and files. With files the body is multipart/form-data,
 * otherwise the fields are URL-encoded.
 */
public class UploadRequestBuilder
{
    /**
     * LinkedHashMap keeps parts in the order added; adding an existing name replaces its value and
     * keeps its original position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    /**
     * Fixed per builder, so the Content-Type header and every part separator match.
     */
    private final String boundary = "----ztv" + Long.toHexString(System.nanoTime());
    private ProgressListener<UploadRequestBuilder> progressListener;

    public static UploadRequestBuilder newBuilder()
    {
        return new UploadRequestBuilder();
    }

    public UploadRequestBuilder add(String name, Object value)
    {
        fields.put(name, value);
        return this;
    }

    public UploadRequestBuilder addFile(String name, File file)
    {
        files.put(name, file);
        return this;
    }

    /**
     * Returns the same instance, so later add calls still change what is sent.
     */
    public UploadRequestBuilder build()
    {
        return this;
    }

    public UploadRequestBuilder setProgressListener(ProgressListener<UploadRequestBuilder> listener)
    {
        progressListener = listener;
        return this;
    }

    public boolean isEmpty()
    {
        // HttpRequest reads this to choose between GET and POST.
        return fields.isEmpty() && files.isEmpty();
    }

    public String getContentType()
    {
        return files.isEmpty() ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The fields as name=value pairs joined by '&', for a query string or a form body.
     */
    public String encodeFields() throws IOException
    {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet())
        {
            if (text.length() > 0)
                text.append('&');
            // Keys and values are both encoded, and a null value becomes the text "null" through
            // String.valueOf. Example: name "a b" with value 1 gives a+b=1.
            text.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        return text.toString();
    }

    /**
     * Writes the body. Progress goes to the listener through handler, or at once when handler is
     * null.
     */
    public void writeTo(OutputStream out, Handler handler) throws IOException
    {
        if (files.isEmpty())
        {
            out.write(encodeFields().getBytes("UTF-8"));
            return;
        }
        // Progress counts only file bytes; field parts and part headers are left out of both total
        // and sent.
        long total = 0, sent = 0;
        for (File file : files.values())
            total += file.length();
        // Field values are written as plain text, not URL-encoded, each as its own part.
        for (Map.Entry<String, Object> field : fields.entrySet())
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> file : files.entrySet())
        {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file.getValue()))
            {
                for (int n; (n = in.read(buffer)) != -1; )
                {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Example: two files of 300 and 700 bytes give a total of 1000, so after 500
                    // bytes are sent, progress is 50.
                    notifyProgress(handler, (int) (sent * 100 / total));
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary carries a trailing "--", which ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private void notifyProgress(Handler handler, final int progress)
    {
        if (progressListener == null)
            return;
        // Without a handler, as in a blocking execute, the listener runs on the writing thread
        // itself.
        if (handler == null)
            progressListener.onProgress(this, progress);
        else
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressListener.onProgress(UploadRequestBuilder.this, progress);
                }
            });
    }
}
