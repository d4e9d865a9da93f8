/*
 * Downloads one audio file per Downloader instance into the public Downloads directory and reports
 * progress and outcome through a ColorfulRingProgressView. The constructor cleans the file name
 * and gives it a numeric prefix when the name is taken. It then passes its state as an Object
 * array to the download AsyncTask. That task resolves redirects on a worker thread and calls
 * downloadProgress from onPostExecute. downloadProgress builds an okdownload task whose listener
 * updates the ring's percent. The listener restarts the whole task, carrying an attempt counter,
 * after errors, warnings, zero-length responses or short completions, and checks finished files
 * with MediaMetadataRetriever.
 */
package com.cysator.pordiez;

import android.app.Application;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each instance starts one download from its constructor. The outcome is reported through
 * progressBar's tag: "null", then the task id, then "completed" or "failed".
 */
public class Downloader extends Application {
    /**
     * The starting attempt count for the first task. It stays 0 here, so every download begins
     * with a fresh counter.
     */
    private int count = 0;
    int downCancelled = 0;
    NotificationManagerCompat notificationManager;
    PendingIntent pendingIntent;
    /**
     * This is evaluated before the constructor body runs. It is the same directory that
     * deleteDownload builds its paths from, so names passed there point at the files written here.
     */
    private File downloadDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    public String ch = "channel";
    DownloadManager downloadManager;
    Context context;
    private final NotificationCompat.Builder notification;
    int notID;
    Boolean notificationIsOnProgress = false;
    private String url;
    private String fileName;
    private String imageUrl;
    private ColorfulRingProgressView progressBar;
    private ImageView doneImage;
    private ImageView errorImage;


    public Downloader(String url, String imageUrl, String fileName, ColorfulRingProgressView progressBar, ImageView doneImage, ImageView errorImage, Context context) {
        this.url = url;
        this.fileName = fileName;
        this.imageUrl = imageUrl;
        this.progressBar = progressBar;
        this.doneImage = doneImage;
        this.errorImage = errorImage;
        this.context = context;
        // The string "null" marks the download as started but unresolved.
        // adapterCustom.showOutcome keeps polling until the tag reads "completed" or "failed", so
        // any other value means the download is still running.
        progressBar.setTag("null");
        progressBar.setPercent(0);


        // The cast applies before %, so the result lies in -9999..9999 and can be negative. It
        // also serves as the PendingIntent request code.
        notID = (int) System.currentTimeMillis() % 10000;

        // The intent opens the system downloads list in a new task and clears any existing one.
        // NEW_TASK is needed because the intent may be launched from a non-activity context.
        Intent intents = new Intent("android.intent.action.VIEW_DOWNLOADS");
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Creates the PendingIntent
        pendingIntent =
                PendingIntent.getActivity(
                        context,
                        notID,
                        intents,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
                );
        notification =
                new NotificationCompat.Builder(context, ch)
                        .setSmallIcon(R.drawable.mmermmeres)
                        .setContentTitle(fileName)
                        .setContentText("Download in progress")
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        .setGroup("contents")
                        .setOnlyAlertOnce(true)
                        .setProgress(100, 0, true);

        // A "/" would be read as a path separator under downloadDir.
        this.fileName = this.fileName.replaceAll("/", "-");
        // Slashes become dashes first and colons are then dropped, so "Live: A/B.mp3" becomes
        // "Live A-B.mp3".
        this.fileName = this.fileName.replaceAll(":", "");
        // If the existence check throws, the exception is ignored and the download starts under
        // the cleaned name without a prefix.
        try {
            // Prefix a random number when a non-empty file with this name already exists
            File file = new File(downloadDir, this.fileName);
            // An empty existing file is overwritten. A non-empty one gets a prefix from 1 to 20,
            // or the next number up that no file has yet, so "a.mp3" becomes, say, "7 a.mp3".
            if (file.exists() && file.length() != 0) {
                Random rand = new Random();
                int prefix = rand.nextInt(20) + 1;
                while (new File(downloadDir, prefix + " " + this.fileName).exists()) prefix++;
                this.fileName = prefix + " " + this.fileName;
            }
        } catch (Exception e) {


        }
        // The argument order fixes the indexes that download.onPostExecute casts back: 0 url, 1
        // name, 2 dir, 3 builder, 4 id, 5 manager, 6 progress view, 7 intent, 8 attempt count, 9
        // log item.
        new download().execute(this.url, this.fileName, downloadDir,
                notification, notID,
                notificationManager, progressBar, pendingIntent, count, "0");

    }

    /**
     * The class is static, so it holds no reference to a Downloader. All state travels in the
     * Object array, and onPostExecute, which runs on the main thread, starts the actual transfer.
     */
    static class download extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Object[] objects) {
            try {
                // resolveRedirect returns "null" instead of throwing when the request fails. That
                // value makes onPostExecute tag the download "failed".
                objects[0] = resolveRedirect((String) objects[0]);
            } catch (Exception e) {
                // If resolveRedirect throws outside its own try block, for example while building
                // the client, index 0 keeps the unresolved URL and the download is attempted with
                // it.
                e.printStackTrace();
            }
            // The same array is returned, with only index 0 possibly changed. Indexes 1 to 9 pass
            // through untouched.
            return objects;
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            super.onPostExecute(objects);
            if(!((String) objects[0]).equals("null"))
                downloadProgress((String) objects[0], (String) objects[1], (File) objects[2], (NotificationCompat.Builder)objects[3], (Integer)objects[4],
                        (NotificationManagerCompat)objects[5], (ColorfulRingProgressView)objects[6], (PendingIntent)objects[7], ((Integer)objects[8]), ((String)objects[9]));
            else
                ((ColorfulRingProgressView)objects[6]).setTag("failed");
        }
    }

    /**
     * Issues a full GET, follows redirects as OkHttp does by default, and returns the URL of the
     * final request. callTimeout caps the whole call, redirects included, at 90 s.
     */
    private static String resolveRedirect(String url) throws IOException, IllegalArgumentException {


        // Build your okhttp client
        Interceptor interceptor = new Interceptor() {
            @NonNull
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request originRequest = chain.request();
                return chain.proceed(originRequest);
            }
        };
        // A new client is built for every call, so downloads share no connection pool or cache.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .callTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        try {
            // Build the request
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = client.newCall(request);
            // execute blocks until the response headers arrive, which is why this runs from
            // doInBackground.
            Response response = call.execute();
            // URL of the final request after redirects
            String urlText = String.valueOf(response.request().url());
            // The body is never read. Closing the response releases its connection, and only the
            // final request's URL is kept.
            response.close();
            return urlText;
        } catch (Exception e) {
            // Any failure becomes the text "null". That includes a malformed URL rejected by
            // Request.Builder.url as well as a timeout or a refused connection.
            return "null";
        }
    }

    /**
     * Starts a new download task for the same file on every attempt, and progressBar's tag is set
     * to that task's id. count is the number of attempts so far. Restarts happen while it is at
     * most 5; after that the download is tagged "failed".
     */
    private static void downloadProgress(String url, String fileName, File downloadDir, NotificationCompat.Builder notification, int notID, NotificationManagerCompat notificationManager, ColorfulRingProgressView progressBar, PendingIntent pendingIntent, int count, String logMapItem) {
        // setPassIfAlreadyCompleted(false) makes the library download again even when it has
        // recorded this file as complete, so a restart fetches the data instead of reporting the
        // old completion.
        DownloadTask task = new DownloadTask.Builder(url, downloadDir)
                .setFilename(fileName)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(2000)
                .setWifiRequired(false)
                .setPassIfAlreadyCompleted(false)
                .build();
        // The tag is overwritten with the new task's id on every attempt. showOutcome treats that
        // Integer as still running.
        progressBar.setTag(task.getId());
        task.enqueue(new DownloadListener3() {
            // Each listener has its own counter. A restart passes the increased value into the
            // next downloadProgress call, so the limit covers the whole chain of attempts, not one
            // task.
            int counts = count;

            @Override
            protected void started(@NonNull DownloadTask task) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                // When totalLength is 0 and the offset is positive, the division yields infinity.
                // That case triggers a delayed restart instead of a percent update.
                float percentQuotient = (float) currentOffset / totalLength;
                if ((percentQuotient) == Float.POSITIVE_INFINITY) {
                    counts = counts + 1;
                    // Trace: the first infinite report raises counts from 0 to 1 and schedules a
                    // restart that carries 1. Each later task adds one more, until the sixth such
                    // report reaches 6 and ends with "failed".
                    if (counts <= 5) {
                        Log.d("ecceg", "progress: kocaman bir null");
                        // new Handler() binds to the calling thread's Looper, so this callback
                        // must arrive on a thread that has one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgress(url, fileName, downloadDir, notification, notID, notificationManager, progressBar, pendingIntent, counts, logMapItem);
                            }
                        }, 2000);
                    } else {
                        progressBar.setTag("failed");
                        task.cancel();
                    }

                } else
                    progressBar.setPercent(percentQuotient * (100));

            }

            @Override
            protected void completed(@NonNull DownloadTask task) {


                // A completion whose last reported percent stayed below 100 counts as incomplete
                // and is restarted.
                if (progressBar.getPercent() >= 100) {
                    Log.d("ecceg", "completed: dddddd");

                    try {

                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        if (task.getFile().getPath() != null) {
                            // setDataSource throws for files it cannot read. Control then goes to
                            // the catch below, which tags the download "failed" and deletes the
                            // file.
                            mediaMetadataRetriever.setDataSource(task.getFile().getPath());
                            String durationStr = mediaMetadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String hasAudioStr = mediaMetadataRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                            mediaMetadataRetriever.release();
                            // Without a duration or an audio track, the file is not kept as
                            // playable audio. It is deleted and tagged "failed".
                            if (durationStr == null || hasAudioStr == null) {
                                deleteDownload(task.getFilename());
                                progressBar.setTag("failed");
                            } else {
                                // "completed" is set only when both the duration and the has-audio
                                // keys are present.
                                progressBar.setTag("completed");
                            }
                        }
                    } catch (Exception e) {
                        Log.d("ecceg", "completed: " + e);
                        progressBar.setTag("failed");
                        deleteDownload(task.getFilename());
                    }
                } else {
                    counts = counts + 1;

                    // This restart is immediate, with no delay.
                    if (counts <= 5) {
                        downloadProgress(url, fileName, downloadDir,
                                notification, notID, notificationManager, progressBar, pendingIntent, counts, logMapItem);
                    } else {
                        progressBar.setTag("failed");
                        // This deletes by the name built in the constructor, prefix included,
                        // which is also the name the task was given.
                        deleteDownload(fileName);
                    }
                }

            }

            @Override
            protected void canceled(@NonNull DownloadTask task) {
                // Cancelling always deletes whatever was written, under the same name the task
                // used.
                Log.d("ecceg", "cancelled ");
                // This also runs after task.cancel() in progress, so the partial file is removed.
                deleteDownload(fileName);
            }

            @Override
            protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
                Log.d("ecceg", "erge" + e);
                // error and warn share the counter and restart after 2 s.
                if (counts <= 5) {
                    counts = counts + 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(url, fileName, downloadDir, notification, notID, notificationManager, progressBar, pendingIntent, counts, logMapItem);
                        }
                    }, 2000);
                } else {
                    progressBar.setTag("failed");
                    deleteDownload(fileName);
                }
            }

            @Override
            protected void warn(@NonNull DownloadTask task) {
                Log.d("ecceg", "warn: ");
                if (counts <= 5) {
                    counts = counts + 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(url, fileName, downloadDir,
                                    notification, notID, notificationManager, progressBar, pendingIntent, counts, logMapItem);
                        }
                    }, 2000);
                } else {
                    progressBar.setTag("failed");
                    deleteDownload(fileName);
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                Log.d("ecceg", "retry" + cause);
                // The library itself downloads again from the start, so this only counts the
                // attempt. Past the limit, the file is left in place.
                if (counts <= 5) {
                    counts = counts + 1;
                } else {
                    // This path only sets the tag: it neither cancels the task nor deletes the
                    // file.
                    progressBar.setTag("failed");
                }

            }
        });

    }

    /**
     * Deletes by name from the public Downloads directory. A missing file or a failed delete is
     * only logged.
     */
    private static void deleteDownload(String fileName) {
        // The directory is looked up again here rather than taken from a Downloader, because this
        // method is static.
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (file.exists()) {
                if (file.delete()) {
                    System.out.println("file Deleted :");
                    Log.d("dedededede", "deleteDownload: deleted");
                } else {
                    System.out.println("file not Deleted :");
                    Log.d("dedededede", "deleteDownload: notdeleted");
                }
            } else {
                Log.d("dedededede", "deleteDownload: notexist");
            }
        } catch (Exception e) {
            Log.d("ecceg", "del er ");

        }
    }

}
