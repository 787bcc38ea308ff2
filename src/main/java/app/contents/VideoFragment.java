/*
 * Shows the device's videos in a RecyclerView: first one entry per folder, then, after a folder is
 * tapped, the videos in that folder. LoadMediaTask reads the MediaStore through loadVideos off the
 * main thread. Its onPostExecute then publishes the result to AppState and passes it to showMedia,
 * which builds a VideoAdapter and reapplies the stored sort. The hosting MediaActivity drives the
 * fragment through the MediaListener methods: back, grid and list toggles, search filtering and
 * the sort dialog. The fragment reports title, progress, back-button and view-mode changes through
 * the AudioListener callback, and most user actions run their work only in an interstitial's
 * dismissal callback.
 */
package app.contents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.activities.RemotePlayerActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import interfaces.AudioListener;

/**
 * mediaType and viewMode together choose the adapter and layout. After loads and view toggles,
 * mediaList is also published as AppState.mediaList, which is the list the remote player indexes
 * into.
 */
public class VideoFragment extends Fragment implements MediaActivity.MediaListener {

    /**
     * Set in onAttach by casting the host context; used as the Context for queries, dialogs, ads
     * and intents.
     */
    MediaActivity activity;
    String tag = "VideoFragment";
    /**
     * Reset by onPreExecute and filled by doInBackground on each load; it holds the folder list or
     * one folder's videos, whichever was loaded last.
     */
    private ArrayList<MediaModel> mediaList;
    /**
     * Rebuilt on every showMedia call that has a non-empty list; sortMedia sorts its list in place
     * and does nothing while it is null.
     */
    adapters.VideoAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * Set to the host activity in onAttach; every use below is null-checked.
     */
    AudioListener callback;
    // 101 = single-column list, 102 = two-column grid
    private int viewMode = 101;
    // 7 = video folders, 1 = videos of one folder
    private int mediaType = 7;

    /**
     * Created in onViewCreated and used for the connection, Wi-Fi and sort dialogs.
     */
    private DialogManager dialogs;
    /**
     * showMedia attaches this only in folder mode. Once the interstitial is dismissed, it loads
     * the tapped folder's videos.
     */
    adapters.VideoAdapter.ItemClickListener bucket_listener = new adapters.VideoAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel media_model) {

            AdManager.Companion.showInterstitial(activity,false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    // The title changes only for a folder name that is non-null, non-empty and not
                    // the literal text "null"; otherwise the previous title stays.
                    if (media_model.getMedia_folder_name() != null && !media_model.getMedia_folder_name().isEmpty() && !media_model.getMedia_folder_name().equalsIgnoreCase("") && !media_model.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (callback != null)
                            callback.setTitle("" + media_model.getMedia_folder_name());
                    }
                    AppUtils.log(tag, "bucket_listener: " + media_model.getBucket_id());
                    if (callback != null)
                        callback.setProgressVisible(true);

                    // A non-empty bucket id makes onPostExecute switch to video mode and show the
                    // back button.
                    new LoadMediaTask(media_model.getBucket_id()).execute();
                }
            });
        }
    };
    /**
     * showMedia attaches this only in video mode, so it never fires on folder entries.
     */
    adapters.VideoAdapter.ItemLongClickListener ItemListener = new adapters.VideoAdapter.ItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, MediaModel media_model) {

            AdManager.Companion.showInterstitial(activity,false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {


                    // Checks run in order: Wi-Fi first, then a device that is connected or an
                    // active cast; each failure shows its own dialog instead of playing.
                    if (AppUtils.isWifiConnected(activity)) {
                        if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.isCasting))
                            playVideo(position);
                        else {
                            dialogs.showConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                }

                                @Override
                                public void onSearch(Dialog dialog) {
                                    // Search asks the host to open its device sheet; cancel only
                                    // closes the dialog.
                                    if (callback != null)
                                        callback.onDeviceSheetRequested();

                                }
                            });
                        }
                    } else {
                        dialogs.showWifiDisconnectedDialog(activity, new DialogManager.WifiDisconnectListener() {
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
     * Stores the preference that video plays on the TV, then starts the remote player. Its own
     * check only needs a device object or an active cast, not a connected device.
     */
    private void playVideo(int pos) {

        MyApplication.Companion.getApplication().getPreferenceStore().setVideoAlwaysInTv(true);
        if (AppState.connectedDevice != null || AppState.isCasting) {
            Intent i = new Intent(activity, RemotePlayerActivity.class);
            // The position is an index into AppState.mediaList, which LoadMediaTask, filterResults
            // (for a search) and onPrevious/onNext set to the list this adapter shows.
            i.putExtra("position", pos);
            i.putExtra("media_type", "video");
            i.putExtra("remoteorlocal", true);
            startActivity(i);
        }

    }

    @Override
    public void filterResults(ArrayList<MediaModel> mediaFilters) {
        // The filtered list becomes the shared selection and is displayed; sortMedia sorts the list
        // the adapter shows, so this one.
        AppState.mediaList = mediaFilters;
        showMedia(mediaFilters, mediaType, viewMode);

    }

    /**
     * Switches video display to the two-column grid (102) and tells the host, then redisplays the
     * last loaded list and makes it the shared selection.
     */
    @Override
    public void onPrevious() {
        AdManager.Companion.showInterstitial(activity,false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                if (mediaList != null) {
                    viewMode = 102;
                    if (callback != null)
                        callback.onViewModeChanged(viewMode);
                    AppState.mediaList = mediaList;
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
        });
    }

    /**
     * Each choice saves the sort type before sorting, so later showMedia calls reapply it.
     */
    @Override
    public void showSortDialog() {
        if (dialogs != null)
            dialogs.showSortByDialog(activity, mediaType, new DialogManager.SortListener() {
                @Override
                public void onNameSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setVideoSortingType(1);
                    sortMedia(1);

                }

                @Override
                public void onDateDescSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setVideoSortingType(3);
                    sortMedia(3);

                }

                @Override
                public void onDateSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setVideoSortingType(2);
                    sortMedia(2);

                }
            });
    }

    /**
     * Returns to the folder list without waiting for an interstitial; the empty bucket id makes
     * loadVideos build folder entries.
     */
    @Override
    public void onBack() {
        if (callback != null)
            callback.setTitle("" + activity.getResources().getString(R.string.menu_videos));
        mediaType = 7;
        if (callback != null)
            callback.setProgressVisible(true);

        new LoadMediaTask("").execute();
    }

    /**
     * Switches video display to the single-column list (101), then redisplays the last loaded list
     * as the shared selection.
     */
    @Override
    public void onNext() {
        AdManager.Companion.showInterstitial(activity,false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                if (mediaList != null) {
                    viewMode = 101;
                    if(callback != null)
                        callback.onViewModeChanged(viewMode);
                    AppState.mediaList = mediaList;
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
        });
    }

    /**
     * Runs on the LoadMediaTask worker thread. A null or empty bucket returns one folder entry per
     * distinct bucket id; a bucket id, or "ALL", returns the matching videos. Example with rows A
     * (bucket 5), B (bucket 9), C (bucket 5), newest first: an empty argument gives folders 5
     * (thumbnail from A) and 9 (from B); argument "5" gives A at position 0 and C at position 1.
     */
    public java.util.ArrayList<MediaModel> loadVideos(String selected_bucket) {
        ArrayList<MediaModel> mediaModelsVideos = new ArrayList<>();
        ArrayList<String> bucket_ids = new ArrayList<>();
        // A null projection requests all columns, which the getColumnIndexOrThrow lookups below
        // depend on.
        String[] list = null;
        Uri videosUri;
        Cursor cursor;

        videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Rows come newest first, so the first row seen for a bucket is its most recent video;
        // that row's path and thumbnail represent the folder.
        cursor = activity.getContentResolver().query(videosUri, list, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // Incremented only for added videos, so it equals each video's index in the returned
            // list and is stored as its current position.
            int i = 0;
            // Any exception ends the loop early, for example a column missing for
            // getColumnIndexOrThrow or a duration Long.parseLong cannot read. The entries built so
            // far are still returned, and finally closes the cursor.
            try {

                while (cursor.moveToNext()) {
                    MediaModel mm;

                    int media_video_id, media_video_name, media_video_data, media_video_bucket_data,
                            media_video_bucket_id, media_mime_type, date;


                    String video_bucket_name, video_name, video_path, video_bucket_id,
                            width, height, size, duration, current_position,
                            mime_type, thumb, date_added;
                    long id;


                    //Video Details
                    media_video_bucket_id = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    media_video_data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    media_video_bucket_data = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    media_video_name = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    media_video_id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    media_mime_type = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                    date = cursor.getColumnIndex("date_added");

                    //Requested data
                    int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int column_index_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int column_index_height = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                    int column_index_width = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);


                    video_bucket_id = cursor.getString(media_video_bucket_id);
                    id = cursor.getLong(media_video_id);
                    video_name = cursor.getString(media_video_name);
                    AppUtils.log(tag, "getVideosOrDir: " + media_video_bucket_data);
                    video_bucket_name = cursor.getString(media_video_bucket_data);
                    video_path = cursor.getString(media_video_data);

                    // The thumbnail is the video's file path from the DATA column, the same value
                    // as video_path.
                    thumb = cursor.getString(columnIndexData);
                    date_added = cursor.getString(date);

                    mime_type = cursor.getString(media_mime_type);
                    duration = cursor.getString(column_index_duration);
                    size = cursor.getString(column_index_size);
                    width = cursor.getString(column_index_width);
                    height = cursor.getString(column_index_height);


                    // bucket_ids holds the folders already added, so each folder yields exactly
                    // one entry.
                    if ((selected_bucket == null || selected_bucket.isEmpty()) && !bucket_ids.contains(video_bucket_id)) {
                        bucket_ids.add(video_bucket_id);

                        String selection_count = MediaStore.Video.Media.BUCKET_ID + " =?";
                        // The selection and the bucket id are passed to AppUtils.countItems; its
                        // result is stored as the folder's file count.
                        int count = AppUtils.countItems(activity, videosUri, selection_count, video_bucket_id);

                        mm = new MediaModel();
                        mm.setMedia_type(7);
                        mm.setMedia_folder_name(video_bucket_name);
                        mm.setBucket_id(String.valueOf(video_bucket_id));
                        mm.setMedia_path(video_path);
                        mm.setMedia_thumb(String.valueOf(thumb));
                        mm.setNumber_of_files(String.valueOf(count));
                        mediaModelsVideos.add(mm);
                    }
                    // A row matches when its bucket id equals the argument, or for every row when
                    // the argument is "ALL" in any letter case. Only matching rows become type 1
                    // video entries.
                    if (selected_bucket != null && !selected_bucket.isEmpty() && (selected_bucket.equals(video_bucket_id) || selected_bucket.equalsIgnoreCase("ALL"))) {
                        if (AppState.receivedMedia != null && video_path.equalsIgnoreCase(AppState.receivedMedia.getMedia_path())) {
                            current_position = String.valueOf(i);

                        } else {
                            if (AppState.currentMedia != null && video_path.equalsIgnoreCase(AppState.currentMedia.getMedia_path())) {
                                current_position = String.valueOf(i);

                            }
                        }

                        AppUtils.log("convertMili123_str", i + "  :  " + width + "*" + height);
                        mm = new MediaModel();
                        mm.setMedia_type(1);
                        mm.setCurrent_position(i);
                        mm.setMedia_name(video_name);
                        mm.setMedia_folder_name(video_bucket_name);
                        mm.setMedia_path(video_path);
                        mm.setMedia_thumb(String.valueOf(thumb));
                        mm.setMedia_id(String.valueOf(id));
                        mm.setMedia_mime_type(mime_type);
                        // A null duration, or the text "null", gets a fixed placeholder instead of
                        // being parsed; size below is handled the same way.
                        if (duration != null && !duration.equalsIgnoreCase("null"))
                            mm.setMedia_duration(AppUtils.formatDuration(Long.parseLong(duration)));
                        else
                            mm.setMedia_duration("00:00");
                        if (size != null && !size.equalsIgnoreCase("null"))
                            mm.setMedia_size(AppUtils.formatSize(Long.parseLong(size)));
                        else
                            mm.setMedia_size("00:00");

                        // The raw date_added string is stored; sortMedia's date sorts compare
                        // these strings.
                        mm.setDate(date_added);

                        mediaModelsVideos.add(mm);
                        i++;
                    }

                }
            } catch (Exception e) {

                AppUtils.log("bucket1234_eeeeeeeee", "" + e);
            } finally {
                cursor.close();
            }
        }


        return mediaModelsVideos;
    }

    /**
     * Throws ClassCastException unless the host is a MediaActivity. Registers this fragment as the
     * activity's media listener and sets the activity as the callback. Each attach starts with an
     * empty shared selection.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MediaActivity) context;
        activity.setListener(this);
        setCallback(activity);
        // Passes the list-mode value 101, matching the initial viewMode.
        activity.updateButtonVisibility(101);
        AppUtils.log(tag, "onAttach: " + context.getClass().getSimpleName());
        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any dialog still open, so it does not stay up after the view is gone.
        if (dialogs != null)
            dialogs.dismissCurrentDialog();

    }

    /**
     * The first load starts only in the interstitial's dismissal callback; until then mediaList is
     * the empty list set here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting empty means a view toggle before the first load reaches showMedia with an empty
        // list, which only hides the RecyclerView.
        mediaList = new ArrayList<>();
        dialogs = new DialogManager(activity);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);

        AdManager.Companion.showInterstitial(activity,false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                mediaType = 7;
                if (callback != null)
                    callback.setProgressVisible(true);

                new LoadMediaTask("").execute();
            }
        });
    }

    /**
     * An instance method, so the caller needs an existing fragment; it returns a new fragment with
     * none of this one's state.
     */
    public VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * Uses the list passed in, which shadows the field. Folder mode (7) always uses two columns
     * and click handling. Video mode (1) takes one or two columns from viewMode and uses
     * long-press handling. Any other type only records mediaType. A null or empty list hides the
     * RecyclerView without showing the no-media layout.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaModel> mediaList, int media_type, int viewMode) {


        mediaType = media_type;
        if (mediaList != null && !mediaList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (media_type == 7) {
                // navState records which level is on screen, 7 for folders or 1 for videos.
                AppState.navState = 7;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new adapters.VideoAdapter(activity, mediaList, 7, viewMode);
                adapter.setOnItemClickListener(bucket_listener);
                recyclerView.setAdapter(adapter);
            } else if (media_type == 1) {

                AppState.navState = 1;
                if (viewMode == 102)
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                else
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));

                adapter = new adapters.VideoAdapter(activity, mediaList, 1, viewMode);
                adapter.setOnItemLongClickListener(ItemListener);
                recyclerView.setAdapter(adapter);

            }
            // The stored sort type is reapplied on every display, to the list just shown.
            sortMedia(MyApplication.Companion.getApplication().getPreferenceStore().getVideoSortingType());

        } else {
            recyclerView.setVisibility(View.GONE);

        }
    }

    // sortType: 1 = by name, 2 = date ascending, 3 = date descending
    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(final int sortType) {
        // Sorts the adapter's own list in place, then refreshes the whole RecyclerView even when
        // sorting threw.
        if (adapter != null) {
            try {
                // The comparator falls back to 0 (equal) when the sort type is unknown or when its
                // date check fails, so entries without a date, such as folders, keep their order.
                Collections.sort(adapter.getMediaList(), new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel e1, MediaModel e2) {
                        // If a name is null, compareToIgnoreCase throws; the catch leaves the list
                        // in whatever order sorting reached.
                        if (sortType == 1) {
                            AppUtils.log(tag, "compare: " + e1.getMedia_name() + " =  " + e2.getMedia_name());
                            return (e1.getMedia_name().compareToIgnoreCase(e2.getMedia_name()));
                        } else if (sortType == 2) {
                            // Compares the stored date strings character by character, ignoring
                            // case; only e1's date is checked first.
                            if (e1.getDate() != null && !e1.getDate().isEmpty()) {
                                return e1.getDate().compareToIgnoreCase(e2.getDate());
                            }

                        } else if (sortType == 3) {
                            // Descending order swaps the operands, so here e2's date is the one
                            // checked.
                            if (e2.getDate() != null && !e2.getDate().isEmpty()) {
                                return e2.getDate().compareToIgnoreCase(e1.getDate());
                            }

                        }

                        return 0;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from onAttach with the host activity.
     */
    public void setCallback(AudioListener calback) {
        this.callback = calback;
    }


    /**
     * An inner class, so it reaches the fragment's fields directly. onPreExecute resets mediaList
     * on the main thread, doInBackground replaces it, and onPostExecute displays it. The bucket id
     * picks folder mode when empty and video mode otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadMediaTask extends AsyncTask<Void, Integer, Void> {
        private String bucketId;

        LoadMediaTask(String bucket_id) {
            this.bucketId = bucket_id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the shared field from the worker thread; onPostExecute reads it on the main
            // thread after this returns.
            mediaList = loadVideos(bucketId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a non-empty result is published, both as AppState's cached media and as the
            // current selection, and then displayed.
            if (mediaList.size() > 0) {
                if (callback != null)
                    callback.setProgressVisible(false);

                AppState.cachedMedia = mediaList;
                AppState.mediaList = mediaList;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                // A non-empty bucket id means a folder was opened, so video mode is shown along
                // with the back button.
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    AppUtils.log("service123_", String.valueOf(AppState.currentMedia));
                    mediaType = 1;
                    if (callback != null)
                        callback.setBackVisible(true);

                    showMedia(mediaList, mediaType, viewMode);


                } else {
                    mediaType = 7;
                    if (callback != null)
                        callback.setBackVisible(false);
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
            // Runs 1000 ms later on the main thread and reads mediaList as it is at that moment.
            // For an empty list, it hides the progress and the list and shows the no-video
            // message.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaList != null && mediaList.isEmpty()) {
                            if (callback != null) {
                                callback.setProgressVisible(false);
                                callback.setProgressVisible(false);
                            }

                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);


                            noMediaText.setText(activity.getResources().getString(R.string.str_no_video_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the worker runs, so a load in progress reads as
            // empty.
            mediaList = new ArrayList<>();

        }

    }

}
