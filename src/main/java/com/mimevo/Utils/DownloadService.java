/*
 * Saves the PDF behind Constants.pdfURL into the shared Downloads folder on a worker thread,
 * because onStartCommand runs on the main thread, where Android forbids blocking network calls.
 * The worker streams the response body to the file in 8 KB chunks and picks a success or failure
 * message. It then posts that message back to the main looper, which shows a toast and stops this
 * one start request. Every start gets its own thread and startId, so overlapping downloads each
 * stop only themselves.
 */
package com.mimevo.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the statement PDF at Constants.pdfURL into the public Downloads folder as
 * "<fileName>.pdf", tells the user how it went, then stops.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = Constants.pdfURL;
        // A missing "fileName" extra yields "null.pdf", because string concatenation turns null
        // into "null".
        final String fileName = intent.getStringExtra("fileName") + ".pdf";
        Toast.makeText(this, "Downloading statement...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // The return value is ignored, so a folder that already exists is fine.
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    // A non-2xx status is thrown as an exception, so it reaches the same failure
                    // message as an I/O error.
                    if (!response.isSuccessful())
                        throw new Exception("HTTP " + response.code());
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    // read returns -1 at end of stream, and only the first n bytes of each chunk
                    // are written. A short last read of, say, 100 bytes therefore writes no stale
                    // bytes from the previous chunk.
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                    out.close();
                    response.close();
                    msg = "Statement saved to Downloads/" + fileName;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "Statement download failed.";
                }
                // The inner Runnable needs an effectively final copy of msg.
                final String text = msg;
                // The toast and stopSelf run on the main looper, since Toast needs a thread with a
                // Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadService.this, text, Toast.LENGTH_LONG).show();
                        // stopSelf(startId) stops the service only if no later start has arrived,
                        // so a newer download keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the system does not restart the service to redo the download.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound.
        return null;
    }
}
