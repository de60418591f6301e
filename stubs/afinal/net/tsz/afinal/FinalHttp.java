// Stand-in for afinal's FinalHttp: downloads a URL to a file over java.net on a worker thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    /**
     * Fetches url into target, then calls onSuccess on the main thread. isResume is ignored: the
     * file is always written from the start. A failed download is logged and calls onFailure there.
     */
    public void download(final String url, final String target, boolean isResume,
            final AjaxCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    fetch(url, file);
                } catch (IOException e) {
                    Log.e("FinalHttp", "download of " + url + " failed", e);
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure(e, 0, e.getMessage()));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            }
        }, "FinalHttp download").start();
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
