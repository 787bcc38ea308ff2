/*
 * Keeps a list of document entries stored through DeviceRepository and turns a picked document, or
 * a tapped entry, into a set of "jpg" entries that ImagePlayerActivity is started with. onResume
 * reloads the rows on a worker thread into mediaList, and showMedia then builds a MediaAdapter2
 * and applies the stored sort order. A picked file is copied into the app's external files folder
 * and handed to FileDownloader, whose results fill AppState.mediaList before saveAndShow records
 * the row. A tapped entry instead gathers files from a folder named after it through
 * loadFolderMedia. The host must be a MediaActivity, and results are shared through AppState's
 * static fields.
 */
package app.contents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.model.MediaModelDB;
import com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;
import com.tv.casting.samsung.screenmirroring.utils.UriFileCopier;

import downloader.FileDownloader;
import adapter.MediaAdapter2;
import database.DeviceRepository;
import interfaces.AudioListener;
import ads.AdStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * Tag passed to AppUtils.log for this fragment's messages.
     */
    private static String TAG = "DocumentFragment";
    DialogManager dialogHelper;
    RecyclerView recycler;
    AudioListener callback;
    LinearLayout noMediaLayout, pickFileLayout;
    TextView noMediaText;
    Dialog progressDialog;
    MediaAdapter2 adapter;
    /**
     * FileDownloader for the most recent picked file; each downloadAndUnzip call replaces it.
     */
    FileDownloader unzipper;
    /**
     * Set asynchronously by loadTvNative in onCreateView and null until that succeeds;
     * showProgressDialog hides the ad template while it is null.
     */
    NativeAd nativeAd;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    /**
     * Not changed anywhere here; it is handed unchanged to showMedia and the adapter.
     */
    private int viewMode = 101;
    /**
     * Either 4 (list with click and selection listeners) or 8 (two-column grid), as set by
     * showMedia; onBack and every load reset it to 4.
     */
    private int layoutMode = 4;
    /**
     * Set in onAttach and used as the Context everywhere, so none of the methods can run before
     * the fragment is attached.
     */
    MediaActivity activity;


    /**
     * Attached only to the layout-4 adapter. The interstitial is shown first, and the checks run
     * after it is dismissed: without network the Wi-Fi dialog opens, and without a usable device
     * the connection dialog opens.
     */
    MediaAdapter2.ItemClickListener itemClickListener = new MediaAdapter2.ItemClickListener() {
        @Override
        public void onItemClick(final int position, final MediaModel media) {

            AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // A device counts as usable when it is set and either reports connected or
                        // the casting flag is up.
                        if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.isCasting)) {

                            showProgressDialog();
                            // The name picks the extracted folder and, with the path, the
                            // repository row that saveAndShow updates.
                            loadFolderMedia(media.getMedia_name(), media.getMedia_path());
                        } else {
                            dialogHelper.showConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                                @Override
                                public void onSearch(Dialog dialog) {
                                    // callback is null until setCallback runs in onAttach, so the
                                    // device sheet request is skipped before that.
                                    if (callback != null) {
                                        callback.onDeviceSheetRequested();
                                    }
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        }

                    } else {
                        dialogHelper.showWifiDisconnectedDialog(activity, new DialogManager.WifiDisconnectListener() {
                            @Override
                            public void onSettings(Dialog dialog) {
                                AppUtils.openWifiSettings(activity);
                            }
                        });
                    }
                }
            });


        }

    };
    /**
     * Attached only to the layout-4 adapter in showMedia.
     */
    MediaAdapter2.SelectionListener selectionListener = new MediaAdapter2.SelectionListener() {
        @Override
        public void onSelectionChanged(int selectedCount) {
            // Dropping to zero selected items shows the list again; showMedia switches to the empty
            // view only when mediaList itself is empty.
            if (selectedCount == 0) {
                showMedia(mediaList, layoutMode, viewMode);
            }
        }
    };
    /**
     * Attached only to the layout-8 adapter; it overrides no callbacks.
     */
    MediaAdapter2.AdapterListener adapterListener = new MediaAdapter2.AdapterListener() {
    };

    @Override
    public void onBack() {
        // Only the field is reset here; the list is not redrawn. The sort dialog and the selection
        // listener read this value the next time they run.
        layoutMode = 4;
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onPrevious() {

    }

    /**
     * Each choice stores the sort type first and then reorders at once; showMedia reapplies the
     * same stored type on every redraw. The types map as 1 name, 2 date ascending, 3 date
     * descending, as sortMedia compares them. dialogHelper is null before onCreateView, so the
     * dialog is skipped then.
     */
    @Override
    public void showSortDialog() {
        if (dialogHelper != null) {
            dialogHelper.showSortByDialog(activity, layoutMode, new DialogManager.SortListener() {
                @Override
                public void onNameSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setDocumentSortingType(1);
                    sortMedia(1);
                }

                @Override
                public void onDateDescSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setDocumentSortingType(3);
                    sortMedia(3);
                }

                @Override
                public void onDateSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setDocumentSortingType(2);
                    sortMedia(2);

                }

            });
        }
    }

    @Override
    public void filterResults(ArrayList<MediaModel> filterResults) {
        // The filtered list becomes the shared selection and is shown; sortMedia reorders the list
        // the adapter shows, so this one.
        AppState.mediaList = filterResults;
        showMedia(filterResults, layoutMode, viewMode);
    }

    @Override
    public void onActivityResult(int requestCode, int Code, Intent data) {
        super.onActivityResult(requestCode, Code, data);
        // 7 is the request code used by openDocumentPicker; cancelled picks are ignored.
        if (requestCode == 7 && Code == Activity.RESULT_OK) {
            // Target folder is the first external files dir plus the app name, created on first
            // use so the copy has somewhere to land.
            String dst = ContextCompat.getExternalFilesDirs(activity, null)[0].getAbsolutePath() + File.separator + getResources().getString(R.string.app_name);
            File folder = new File(dst);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            UriFileCopier copier = new UriFileCopier(activity);
            // dst is replaced by the path of the copy, which is what FileDownloader then reads.
            dst = copier.copyToFolder(data.getData(), folder.getAbsolutePath());
            copier.release(data.getData());

            showProgressDialog();
            // The progress dialog stays up until FileDownloader reports onFinished.
            downloadAndUnzip(dst);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MediaActivity.
        activity = (MediaActivity) context;
        activity.setListener(this);
        setCallback(activity);
        // 101 is the same value as viewMode.
        activity.updateButtonVisibility(101);

        AppUtils.log(TAG, "onAttach: " + context.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document, container, false);
        // The list is created here; each loadFromDatabase in onResume replaces it with the rows it
        // read.
        mediaList = new ArrayList<>();

        dialogHelper = new DialogManager(activity);
        pickFileLayout = rootView.findViewById(R.id.pick_file_layout);
        recycler = rootView.findViewById(R.id.recyclerView);
        noMediaLayout = rootView.findViewById(R.id.linear_no_media);
        noMediaText = rootView.findViewById(R.id.txt_not_media_found);
        // Requested early so a later progress dialog can show the ad; a failed load just leaves
        // nativeAd null.
        AdManager.Companion.loadTvNative(activity, new AdManager.AdsController.NativeAdCallback() {
            @Override
            public void onNativeLoaded(NativeAd nativeAdInstance) {
                nativeAd = nativeAdInstance;
            }

            @Override
            public void onNativeFailed() {

            }
        });
        // The picker opens only after the interstitial is dismissed.
        pickFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        openDocumentPicker();
                    }
                });

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both dialogs are dismissed here so none stays on screen after its views are torn down.
        if (dialogHelper != null) {
            dialogHelper.dismissCurrentDialog();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes rows written by saveAndShow appear when the user returns
        // from the player.
        loadFromDatabase();

    }

    private void openDocumentPicker() {
        // CATEGORY_OPENABLE limits results to documents that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/pdf",
                "application/msword",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",       // .xlsx
                "application/rtf",
                "text/*"
        });
        startActivityForResult(intent, 7);

    }

    /**
     * Hides the list and shows the empty layout with the no-document text. These are the same
     * steps as the delayed empty check after each load.
     */
    public void showEmptyState() {

        if (callback != null) {
            callback.setProgressVisible(false);
        }
        recycler.setVisibility(View.GONE);
        noMediaLayout.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.setProgressVisible(false);
        }
        noMediaText.setText(activity.getResources().getString(R.string.str_no_document_found));
    }

    @SuppressLint("LongLogTag")
    public void showMedia(List<MediaModel> mediaList, int medialayout, int viewMode) {
        // The parameter shadows the field. layoutMode is updated even when the list is empty, and
        // any value other than 4 or 8 leaves the previous adapter in place.
        layoutMode = medialayout;
        if (mediaList != null && !mediaList.isEmpty()) {
            noMediaLayout.setVisibility(View.GONE);

            recycler.setVisibility(View.VISIBLE);
            if (medialayout == 8) {
                AppState.navState = 8;
                // The grid layout gets no click or selection listener, so its items do not open
                // anything.
                recycler.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new MediaAdapter2(activity, mediaList, 8, viewMode);
                adapter.setAdapterListener(adapterListener);
                recycler.setAdapter(adapter);

            } else if (medialayout == 4) {
                AppState.navState = 4;
                // This fragment's viewMode is 101, so the list layout is a single column; 102
                // would give three columns.
                if (viewMode == 102) {
                    recycler.setLayoutManager(new GridLayoutManager(activity, 3));
                } else {
                    recycler.setLayoutManager(new GridLayoutManager(activity, 1));
                }
                adapter = new MediaAdapter2(activity, mediaList, 4, viewMode);
                adapter.setItemClickListener(itemClickListener);
                recycler.setAdapter(adapter);
                adapter.setSelectionListener(selectionListener);
            }
            // Applies the stored order to the list the adapter holds.
            sortMedia(MyApplication.Companion.getApplication().getPreferenceStore().getDocumentSortingType());

        } else {
            recycler.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(final int sortOrder) {
        if (adapter != null) {
            try {
                Collections.sort(adapter.getMediaList(), new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel mediaModel, MediaModel t1) {

                        if (sortOrder == 1) {
                            return mediaModel.getMedia_name().compareToIgnoreCase(t1.getMedia_name());
                        } else if (sortOrder == 2) {
                            return mediaModel.getDate().compareToIgnoreCase(t1.getDate());
                        } else if (sortOrder == 3) {
                            return t1.getDate().compareToIgnoreCase(mediaModel.getDate());
                        }
                        // Any sortOrder other than 1, 2 or 3 reaches this return.
                        return -1;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFromDatabase() {
        // Runs on the thread pool executor so this read does not wait behind other AsyncTasks.
        new AsyncTask<Void, Void, Void>() {
            // This reload's own rows: filled on the worker thread and handed to mediaList on the
            // main thread, so a reload neither duplicates rows nor changes a list an adapter shows.
            final ArrayList<MediaModel> rows = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // All repository rows are read; each becomes a MediaModel whose date is the stored
                // timestamp as text.
                List<MediaModelDB> mediaModelDBS = DeviceRepository.get(activity).getAll();
                for (MediaModelDB media : mediaModelDBS) {
                    MediaModel model = new MediaModel();
                    model.setMedia_name(media.getMedia_name());
                    model.setMedia_type(media.getMedia_type());
                    model.setMedia_path(media.getMedia_path());
                    model.setMedia_mime_type(media.getMedia_mime_type());
                    model.setDate(String.valueOf(media.getTimeStamp()));
                    rows.add(model);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Runs on the main thread, where the list is swapped and the views are touched.
                mediaList = rows;

                if (mediaList.size() > 0) {
                    // Only a non-empty result is published to AppState.savedMedia and drawn.
                    AppState.savedMedia = mediaList;
                    if (callback != null) {
                        callback.setProgressVisible(false);
                    }
                    recycler.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    layoutMode = 4;
                    if (callback != null) {
                        callback.setProgressVisible(false);
                    }
                    showMedia(mediaList, layoutMode, viewMode);

                }

                // new Handler() binds to the main looper here, since onPostExecute runs on the
                // main thread. After one second the empty state is shown if the list is still
                // empty; a non-empty list makes it a no-op.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaList != null && mediaList.isEmpty()) {
                                if (callback != null) {
                                    callback.setProgressVisible(false);
                                }
                                recycler.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (callback != null) {
                                    callback.setProgressVisible(false);
                                }
                                noMediaText.setText(activity.getResources().getString(R.string.str_no_document_found));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected Dialog showProgressDialog() {
        // Any dialog still showing is dismissed first, so the field always refers to the one on
        // screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new Dialog(activity, R.style.ThemeDialog);
        progressDialog.setContentView(R.layout.dialog_for_progress_please_wait);
        // The dialog is not cancelable, so only the code paths that dismiss it can close it.
        progressDialog.setCancelable(false);

        final TemplateView template = progressDialog.findViewById(R.id.my_template);
        if (nativeAd != null) {
            template.setVisibility(View.VISIBLE);
            template.setStyles(new AdStyles.AdStylesBuilder().build());
            template.setNativeAd(nativeAd);

        } else {
            template.setVisibility(View.GONE);
        }
        // Sized to fill the screen after setContentView, so the layout is not reset by the
        // dialog's default size.
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.show();

        return progressDialog;
    }

    private void downloadAndUnzip(String zipFilePath) {
        // Reset before the download so onFileReady fills a fresh list.
        AppState.mediaList = new ArrayList<>();
        // fileName is the last path segment of the copy, used both as the entry name and as the
        // repository key in saveAndShow.
        String fileName = new File(zipFilePath).getName();

        unzipper = new FileDownloader(activity, fileName, zipFilePath);
        unzipper.download(new FileDownloader.DownloadListener() {
            @Override
            public void onFileReady(File unzippedFile) {
                AppUtils.log(TAG, "getUnZipFile Path: " + unzippedFile.getAbsolutePath());
                AppUtils.log(TAG, "getUnZipFile name: " + fileName);
                MediaModel model = new MediaModel();
                model.setMedia_path(unzippedFile.getAbsolutePath());
                model.setMedia_folder_name(activity.getResources().getString(R.string.app_name));
                model.setMedia_name(fileName);
                model.setMedia_type(2);
                model.setMedia_mime_type("jpg");
                AppState.mediaList.add(model);
            }

            @Override
            public void onFinished(boolean success) {
                AppUtils.log(TAG, "fileDownload: " + success);
                // Runs whether success is true or false, so the row is recorded and the list
                // redrawn either way.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                saveAndShow(fileName, zipFilePath);

            }
        });
    }

    public DocumentFragment Instance() {
        // Returns a new fragment with no arguments, not this instance.
        return new DocumentFragment();
    }

    public void setCallback(AudioListener callback) {
        this.callback = callback;
    }

    @SuppressLint("StaticFieldLeak")
    void saveAndShow(final String fileName, final String filePath) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                MediaModelDB model1 = new MediaModelDB();
                model1.setMedia_name(fileName);
                model1.setMedia_path(filePath);
                // Rows saved here have type 4, while the entries sent to the player have type 2.
                model1.setMedia_type(4);
                model1.setTimeStamp(System.currentTimeMillis());
                MediaModelDB old = DeviceRepository.get(activity).find(model1);
                if (old == null) {
                    DeviceRepository.get(activity).insert(model1);
                    MediaModel model = new MediaModel();
                    model.setMedia_name(model1.getMedia_name());
                    model.setMedia_type(model1.getMedia_type());
                    model.setMedia_path(model1.getMedia_path());
                    model.setMedia_mime_type(model1.getMedia_mime_type());
                    model.setDate(String.valueOf(model1.getTimeStamp()));
                    // Added on the main thread, ahead of onPostExecute, which refreshes the adapter
                    // through showMedia.
                    activity.runOnUiThread(() -> mediaList.add(model));
                    
                } else {
                    DeviceRepository.get(activity).update(model1);
                    
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // openPlayer sends position 0 whatever argument it gets.
                if (AppState.mediaList != null && !AppState.mediaList.isEmpty()) {

                    openPlayer(0);
                } else {
                    AppUtils.log(TAG, "content Not load");
                }


                // Same redraw and delayed empty check as loadFromDatabase, applied to mediaList
                // after any append.
                if (mediaList.size() > 0) {
                    AppState.savedMedia = mediaList;
                    if (callback != null) {
                        callback.setProgressVisible(false);
                    }
                    recycler.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    layoutMode = 4;
                    if (callback != null) {
                        callback.setProgressVisible(false);
                    }
                    showMedia(mediaList, layoutMode, viewMode);

                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaList != null && mediaList.isEmpty()) {
                                if (callback != null) {
                                    callback.setProgressVisible(false);
                                }
                                recycler.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (callback != null) {
                                    callback.setProgressVisible(false);
                                }
                                noMediaText.setText(activity.getResources().getString(R.string.str_no_document_found));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFolderMedia(final String fileName, final String filePath) {
        AppState.mediaList = new ArrayList<>();
        final ArrayList<MediaModel> selectedMedia = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String dst = ContextCompat.getExternalFilesDirs(activity, null)[0].getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name);
                File folder = new File(dst);
                AppUtils.log("Files", "Path: " + folder.getAbsolutePath());

                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {

                        if (files[i].isDirectory()) {
                            // extracted pages live in a folder named after the file, with dots replaced
                            final String Name = fileName.replace(".", "_");

                            if (Name.equals(files[i].getName())) {
                                AppUtils.log("Files", "Folder Name :" + files[i].getName());

                                File[] filesData = files[i].listFiles();

                                // Pages are added in name order (page_001, page_002, ...), since
                                // listFiles returns them in no set order.
                                Arrays.sort(filesData);
                                for (int j = 0; j < filesData.length; j++) {

                                    MediaModel model = new MediaModel();
                                    // Every entry keeps the document's name; only the path
                                    // differs.
                                    model.setMedia_name(fileName);
                                    model.setMedia_path(filesData[j].getAbsolutePath());
                                    model.setMedia_folder_name(activity.getResources().getString(R.string.app_name));
                                    model.setMedia_type(2);
                                    model.setMedia_mime_type("jpg");
                                    selectedMedia.add(model);

                                }

                            }

                        }

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Published on the main thread before saveAndShow reads it in its own
                // onPostExecute.
                AppState.mediaList = selectedMedia;
                saveAndShow(fileName, filePath);


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void openPlayer(int pos) {
        // The preference is set even when no device is connected and nothing is started.
        MyApplication.Companion.getApplication().getPreferenceStore().setImageAlwaysInTv(true);
        if (AppState.connectedDevice != null) {


            // The intent carries no list; the entries are left in AppState.mediaList.
            Intent intent = new Intent(activity, ImagePlayerActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("media_type", "images"); // Always images for documents
            intent.putExtra("DOCUMENTS", true);
            startActivity(intent);
        }
    }

}
