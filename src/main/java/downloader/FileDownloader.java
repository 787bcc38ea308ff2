/*
 * Uploads one local file to the URL held in the remote config and turns the zip it gets back into
 * page files on disk. download resolves the URL and the output folder on the caller's thread, then
 * runs the network and unzip work in convert on a new thread. Each page is posted to the main
 * thread as onFileReady once it is written. onFinished is posted after convert returns, so
 * listeners see every page before the final call. A missing or blank URL, a failed response or a
 * caught exception all end as onFinished(false).
 */
package downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a document to the conversion service (the config's externalPrimaryAPI), which answers a
 * zip of page images, and unzips the pages into
 * {@code <external files>/<app_name>/<fileName with '.' as '_'>/}.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    private final Context context;
    private final String fileName;
    private final String filePath;
    /**
     * One handler on the main looper carries every listener callback, which keeps the callbacks in
     * posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileDownloader(Context context, String fileName, String filePath) {
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Runs in the background; every listener call arrives on the main thread.
     */
    public void download(final DownloadListener listener) {
        RemoteConfigModel config = MyApplication.Companion.getRemoteConfig();
        final String url = config != null ? config.getExternalPrimaryAPI() : null;
        // The output folder is the first external files directory, then the app name, then the
        // file name with every '.' turned into '_'. Example: report.v2.pdf goes to
        // <app_name>/report_v2_pdf/.
        final File pagesDir = new File(ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath()
                + File.separator + context.getResources().getString(R.string.app_name)
                + File.separator + fileName.replace(".", "_"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // With no config or a blank URL, no request is made and the result stays false.
                // The URL is trimmed before use.
                if (url != null && !url.trim().isEmpty()) {
                    try {
                        success = convert(url.trim(), pagesDir, listener);
                    } catch (IOException | IllegalArgumentException e) {
                        AppUtils.log(TAG, String.valueOf(e));
                    }
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(result);
                    }
                });
            }
        }).start();
    }

    private boolean convert(String url, File pagesDir, final DownloadListener listener) throws IOException {
        // A new client is built on every call. It allows 5 s to connect, and its 3-minute read and
        // write timeouts apply to each gap between bytes, not to the whole call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.MINUTES)
                .writeTimeout(3L, TimeUnit.MINUTES)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)))
                .build();
        // try-with-resources closes the response and its body on every path, including the early
        // false return.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body returns false before any folder is created.
            if (!response.isSuccessful() || response.body() == null) {
                AppUtils.log(TAG, "conversion failed: " + response.code());
                return false;
            }
            // An existing folder is reused, so pages from an earlier conversion with the same
            // names are overwritten and other pages stay.
            pagesDir.mkdirs();
            try (ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                // Entries are handled in the zip's own order. Each page is fully written and
                // closed before its onFileReady is posted, so a listener never receives a
                // half-written file.
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Only the last name segment of the entry is kept, so folders inside the zip
                    // are flattened. Example: a/b/page1.png becomes pagesDir/page1.png, and two
                    // entries with the same last name overwrite each other.
                    final File page = new File(pagesDir, new File(entry.getName()).getName());
                    try (OutputStream out = new FileOutputStream(page)) {
                        int n;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one page.
                        while ((n = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileReady(page);
                        }
                    });
                }
            }
        }
        // True once the stream ends without error, even for a zip with no files; the listener then
        // gets onFinished(true) with no pages before it.
        return true;
    }

    public interface DownloadListener {
        void onFileReady(File pageFile);

        void onFinished(boolean success);
    }
}
