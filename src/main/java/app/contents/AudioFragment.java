/*
 * Lists the device's audio from MediaStore in a RecyclerView, either as one entry per folder or as
 * the audio files of all folders or of one folder, and lets a long press cast a file to a
 * connected TV. Loading runs in LoadAudioTask: its background step calls loadAudio, and its result
 * step hands the list to showMedia. showMedia picks the layout and adapter from mediaType and
 * viewMode, then reapplies the saved sort. In onAttach the fragment and MediaActivity register
 * each other as listeners, and the activity's calls (filterResults, onNext, onPrevious, onBack,
 * showSortDialog) and the adapter's click listeners then drive the screen. Most user actions first
 * show an interstitial and do their work in its dismissal callback. mediaList and the shared
 * AppState lists hold what is currently loaded.
 */
package app.contents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.activities.RemotePlayerActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.MediaAdapter;
import interfaces.AudioListener;

public class AudioFragment extends Fragment implements MediaActivity.MediaListener {
    /**
     * Each LoadAudioTask replaces this field: onPreExecute empties it on the main thread,
     * doInBackground reassigns it on a worker thread, and onPostExecute and the delayed empty
     * check read it on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    String tag = "AudioFragment";
    /**
     * Set in onAttach to the hosting activity; every use below checks it for null first.
     */
    AudioListener listener;
    /**
     * Cast from the attaching context, so a host other than MediaActivity makes onAttach throw
     * ClassCastException.
     */
    MediaActivity activity;
    /**
     * Replaced by each showMedia call with a non-empty list; sortMedia sorts the list this adapter
     * holds and does nothing while it is null.
     */
    MediaAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * Created in onCreateView, so showSortDialog does nothing before the view exists.
     */
    private DialogManager dialogManager;
    // viewMode 101 shows a single column, 102 two columns; mediaType 3 lists audio files, 6 lists folders
    private int viewMode = 101, mediaType = 3;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public AudioFragment() {
    }

    /**
     * Wires both listener directions before any view exists: the activity gets this fragment as
     * its MediaListener, and the fragment gets the activity as its AudioListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MediaActivity) context;
        activity.setListener(this);
        setListener(activity);
        activity.updateButtonVisibility(101);

        AppUtils.log(tag, "onAttach: " + context.getClass().getSimpleName());
        // Starts this screen with an empty shared current list, so a list left there by another
        // screen is not filtered or played from here.
        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();
    }

    /**
     * Inflates and binds the views, then defers the first load to the interstitial's dismissal, so
     * nothing is listed until that callback runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        mediaList = new ArrayList<>();
        dialogManager = new DialogManager(activity);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);
        AdManager.Companion.showInterstitial(
                activity,
                false,
                new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        // The load below asks for "ALL", which yields files rather than folders,
                        // so mediaType is set to the file type to match.
                        mediaType = 3;
                        if (listener != null) {
                            listener.setProgressVisible(true);
                        }
                        new LoadAudioTask("ALL").execute();
                    }
                }
        );
        return view;
    }

    /**
     * Attached only to folder adapters in showMedia; a tap opens that folder by loading its files
     * by the folder's bucket id.
     */
    MediaAdapter.MediaClickListener clickListener = new MediaAdapter.MediaClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onMediaClick(int position, MediaModel model) {
            AdManager.Companion.showInterstitial(
                    activity,
                    false,
                    new AdManager.AdsController.InterstitialShowCallback() {
                        @Override
                        public void onInterstitialDismissed() {
                            // The title changes only for a usable folder name; the text "null" is
                            // treated as missing, like null or empty.
                            if (model.getMedia_folder_name() != null && !model.getMedia_folder_name().isEmpty() && !model.getMedia_folder_name().equalsIgnoreCase("") && !model.getMedia_folder_name().equalsIgnoreCase("null")) {
                                if (listener != null) {
                                    listener.setTitle("" + model.getMedia_folder_name());
                                }
                            }
                            if (listener != null) {
                                listener.setProgressVisible(true);
                            }
                            // A folder's bucket id is not empty, so onPostExecute takes the file
                            // branch and resets viewMode to single column.
                            new LoadAudioTask(model.getBucket_id()).execute();
                        }
                    }
            );
        }
    };

    /**
     * Attached only to file adapters; a long press casts the pressed file when Wi-Fi is up and a
     * device is connected or casting; otherwise it shows a dialog to search for a device or to
     * open Wi-Fi settings.
     */
    MediaAdapter.MediaLongClickListener longClickListener = new MediaAdapter.MediaLongClickListener() {
        @Override
        public void onMediaLongClick(int position, MediaModel model) {
            AdManager.Companion.showInterstitial(
                    activity,
                    false,
                    new AdManager.AdsController.InterstitialShowCallback() {
                        @Override
                        public void onInterstitialDismissed() {
                            if (AppUtils.isWifiConnected(activity)) {
                                // A stored device that reports itself disconnected still passes
                                // while AppState.isCasting is true.
                                if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.isCasting)) {
                                    openPlayer(position);
                                } else {
                                    dialogManager.showConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                                        @Override
                                        public void onCancel(Dialog dialog) {

                                        }

                                        @Override
                                        public void onSearch(Dialog dialog) {
                                            if (listener != null) {
                                                listener.onDeviceSheetRequested();
                                            }
                                        }
                                    });
                                }
                            } else {
                                dialogManager.showWifiDisconnectedDialog(activity, new DialogManager.WifiDisconnectListener() {
                                    @Override
                                    public void onSettings(Dialog dialog) {
                                        AppUtils.openWifiSettings(activity);
                                    }
                                });
                            }
                        }
                    }
            );
        }
    };

    /**
     * Saves the preference to keep audio on the TV, then starts RemotePlayerActivity with the
     * pressed item's position and extras marking the media as remote audio. Its own check passes
     * whenever the long-press check did, because that check already required a non-null device.
     */
    private void openPlayer(int position) {
        MyApplication.Companion.getApplication().getPreferenceStore().setAudioAlwaysInTv(true);
        if (AppState.connectedDevice != null || AppState.isCasting) {
            Intent intent = new Intent(activity, RemotePlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "audio");
            intent.putExtra("remoteorlocal", true);
            startActivity(intent);
        }
    }

    @Override
    public void filterResults(ArrayList<MediaModel> items) {
        // Only the shared current list gets the filtered items. mediaList keeps the full load, so
        // onNext and onPrevious show the unfiltered list again and make it the shared one.
        AppState.mediaList = items;
        // Keeps the current mediaType, so a search while folders are shown lays out its results as
        // folders.
        showMedia(items, mediaType, viewMode);
    }

    /**
     * Switches to the two-column file layout (102) and reshows the full load, dropping any search
     * filter; mediaList is null only before onCreateView, so the check guards calls that early.
     */
    @Override
    public void onPrevious() {
        AdManager.Companion.showInterstitial(
                activity,
                false,
                new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        if (mediaList != null) {
                            viewMode = 102;
                            if (listener != null) {
                                listener.onViewModeChanged(viewMode);
                            }
                            AppState.mediaList = mediaList;
                            showMedia(mediaList, mediaType, viewMode);
                        }
                    }
                }
        );
    }

    /**
     * Saves the chosen sort code (1 name, 2 date ascending, 3 date descending), so every later
     * showMedia reapplies it, then sorts the list shown now.
     */
    @Override
    public void showSortDialog() {
        if (dialogManager != null) {
            dialogManager.showSortByDialog(activity, mediaType, new DialogManager.SortListener() {
                @Override
                public void onNameSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setAudioSortingType(1);
                    sortMedia(1);
                }

                @Override
                public void onDateDescSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setAudioSortingType(3);
                    sortMedia(3);
                }

                @Override
                public void onDateSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setAudioSortingType(2);
                    sortMedia(2);
                }
            });
        }
    }

    /**
     * Goes back from one folder's files to the all-files load; unlike the other actions it shows
     * no interstitial first.
     */
    @Override
    public void onBack() {
        mediaType = 3;
        if (listener != null) {
            listener.setProgressVisible(true);
        }
        new LoadAudioTask("ALL").execute();
    }

    /**
     * Switches to the single-column layout (101) and reshows the full load, dropping any search
     * filter.
     */
    @Override
    public void onNext() {
        AdManager.Companion.showInterstitial(
                activity,
                false,
                new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        if (mediaList != null) {
                            viewMode = 101;
                            if (listener != null) {
                                listener.onViewModeChanged(viewMode);
                            }
                            AppState.mediaList = mediaList;
                            showMedia(mediaList, mediaType, viewMode);
                        }
                    }
                }
        );
    }

    /**
     * Dismisses any dialog this screen opened, so it does not stay on screen after its views are
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogManager != null) {
            dialogManager.dismissCurrentDialog();
        }
    }

    /**
     * Needs an existing instance to call, and returns a new fragment with no arguments.
     */
    public AudioFragment newInstance() {
        return new AudioFragment();
    }

    /**
     * Sorts in place, so the order persists in the list the adapter shares; it has no effect
     * before showMedia has created an adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(final int sortType) {
        if (adapter != null) {
            try {
                // Sorts the list the adapter shows in place: the full load or a search's result.
                Collections.sort(adapter.getMediaList(), new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel o1, MediaModel o2) {
                        int result = -1;
                        if (sortType == 1) {
                            AppUtils.log(tag, "compare: " + o1.getMedia_name() + " =  " + o2.getMedia_name());
                            result = o1.getMedia_name().compareToIgnoreCase(o2.getMedia_name());
                        } else if (sortType == 2) {
                            // Dates are the text that loadAudio stored from the DATE_ADDED column,
                            // compared as strings with case ignored; code 3 swaps the operands to
                            // reverse the order.
                            result = o1.getDate().compareToIgnoreCase(o2.getDate());
                        } else if (sortType == 3) {
                            result = o2.getDate().compareToIgnoreCase(o1.getDate());
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws the rows after the in-place sort; it also runs if the sort threw, showing
            // whatever order the list was left in.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on LoadAudioTask's worker thread as one query over external audio, newest first. A null
     * or empty argument builds one folder model per distinct bucket; "ALL" in any case takes every
     * file; any other value takes only the files whose bucket id equals it. For example, with
     * three files in bucket A and two in B, null gives two folder models, "ALL" up to five file
     * models, and A's id up to three. An exception inside the loop is logged and ends the scan,
     * and the rows collected so far are returned.
     */
    public ArrayList<MediaModel> loadAudio(String selectedFolderName) {
        ArrayList<MediaModel> list = new ArrayList<>();
        Cursor c;

        ContentResolver contentResolver = activity.getContentResolver();
        Uri[] mediaUri = new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        // Bucket ids that already have a folder model, so each folder appears once.
        ArrayList buckets = new ArrayList();
        for (Uri allMediaType : mediaUri) {
            c = contentResolver.query(allMediaType, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (c != null) {
                try {
                    // Advanced only when a file model is added, so each model's current_position
                    // equals its index in the returned list.
                    int position = 0;
                    while (c.moveToNext()) {
                        String bucketIdColIndex = MediaStore.Audio.Media.BUCKET_ID;
                        String dataColIndex = MediaStore.Audio.Media.DATA;
                        String bucketDisplayNameColIndex = MediaStore.Audio.Media.BUCKET_DISPLAY_NAME;
                        String mediaColIndex = MediaStore.Audio.Media.DISPLAY_NAME;
                        String idColIndex = MediaStore.Audio.Media._ID;
                        String mimeColIndex = MediaStore.Audio.Media.MIME_TYPE;
                        String dateColIndex = MediaStore.Audio.Media.DATE_ADDED;
                        String durationColIndex = MediaStore.Audio.Media.DURATION;
                        String artistColIndex = MediaStore.Audio.Media.ARTIST;
                        String sizeColIndex = MediaStore.Audio.Media.SIZE;

                        int bucketIdIdx = c.getColumnIndex(bucketIdColIndex);
                        int dataIdx = c.getColumnIndex(dataColIndex);
                        int bucketNameIdx = c.getColumnIndex(bucketDisplayNameColIndex);
                        int mediaNameIdx = c.getColumnIndex(mediaColIndex);
                        int idIdx = c.getColumnIndex(idColIndex);
                        int mimeTypeIdx = c.getColumnIndex(mimeColIndex);
                        int dateIdx = c.getColumnIndex(dateColIndex);
                        // Unlike the other columns, a missing duration or size column throws here,
                        // which the catch below logs before the scan ends.
                        int durationIdx = c.getColumnIndexOrThrow(durationColIndex);
                        int artistIdx = c.getColumnIndex(artistColIndex);
                        int sizeIdx = c.getColumnIndexOrThrow(sizeColIndex);

                        String bucketId = c.getString(bucketIdIdx);
                        long id = c.getLong(idIdx);
                        String mediaName = c.getString(mediaNameIdx);
                        String bucketName = c.getString(bucketNameIdx);
                        String data = c.getString(dataIdx);
                        String date = c.getString(dateIdx);
                        String mimeType = c.getString(mimeTypeIdx);
                        String duration = c.getString(durationIdx);
                        String audioArtist = c.getString(artistIdx);
                        String size = c.getString(sizeIdx);
                        if (selectedFolderName == null || selectedFolderName.isEmpty() || selectedFolderName.equals("")) {
                            if (!buckets.contains(bucketId)) {
                                buckets.add(bucketId);
                                // The file count comes from a separate count with a selection on
                                // this bucket id, run once per new bucket.
                                int count = AppUtils.countItems(activity, allMediaType, MediaStore.Audio.AudioColumns.BUCKET_ID + " =?", bucketId);
                                MediaModel model = new MediaModel();
                                model.setMedia_type(6);
                                model.setMedia_folder_name(bucketName);
                                // The first row seen for a bucket is its newest file, given the
                                // DATE_ADDED DESC order, so a folder's name and path come from
                                // that file.
                                model.setMedia_name(mediaName);
                                model.setBucket_id(String.valueOf(bucketId));
                                model.setMedia_path(data);
                                model.setAudio_artist(audioArtist);
                                model.setNumber_of_files(String.valueOf(count));
                                list.add(model);
                            }
                        }
                        if (selectedFolderName != null && !selectedFolderName.isEmpty()) {
                            if (selectedFolderName.equals(bucketId) || selectedFolderName.equalsIgnoreCase("ALL")) {
                                boolean isPlaying = AppState.receivedMedia != null && data.equalsIgnoreCase(AppState.receivedMedia.getMedia_path());
                                if (!isPlaying && AppState.currentMedia != null) {
                                    isPlaying = data.equalsIgnoreCase(AppState.currentMedia.getMedia_path());
                                }

                                MediaModel model = new MediaModel();
                                model.setMedia_type(3);
                                model.setCurrent_position(position);
                                model.setMedia_name(mediaName);
                                model.setMedia_folder_name(bucketName);
                                model.setMedia_path(data);
                                model.setMedia_id(String.valueOf(id));
                                model.setMedia_mime_type(mimeType);
                                // A null column or the text "null" gives the placeholder "00:00",
                                // which the check further down uses to drop the file.
                                if (duration != null && !duration.equalsIgnoreCase("null")) {
                                    model.setMedia_duration(AppUtils.formatDuration(Long.parseLong(duration)));
                                } else {
                                    model.setMedia_duration("00:00");
                                }
                                if (size != null && !size.equalsIgnoreCase("null")) {
                                    model.setMedia_size(AppUtils.formatSize(Long.parseLong(size)));
                                } else {
                                    model.setMedia_size("00:00");
                                }
                                model.setAudio_artist(audioArtist);
                                model.setDate(date);
                                // Files whose formatted duration is "00:00" are left out and do
                                // not advance position.
                                if (!model.getMedia_duration().equals("00:00")) {
                                    list.add(model);
                                    position += 1;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.log("bucket1234_eeeeeeeee", String.valueOf(e));
                } finally {
                    // Closed in finally, so the cursor is released even when the scan ends early
                    // on an exception.
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * A null or empty list only hides the RecyclerView; the no-media message is left to
     * LoadAudioTask's delayed check. Otherwise a new adapter is built: folders (6) get a
     * two-column grid and the tap listener; files (3) get one column, or two when viewMode is 102,
     * and the long-press listener. The saved sort code is then applied. Any other mediaType builds
     * no adapter, so the sort applies to the previous adapter.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaModel> mediaList, int mediaType, int viewMode) {
        // Stored first, so later filterResults and sort dialog calls use the type now on screen.
        this.mediaType = mediaType;
        if (mediaList != null && !mediaList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (mediaType == 6) {
                AppState.navState = 6;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new MediaAdapter(activity, mediaList, 6, viewMode);
                adapter.setMediaClickListener(clickListener);
                recyclerView.setAdapter(adapter);
            } else if (mediaType == 3) {
                AppState.navState = 3;
                if (viewMode != 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                    adapter = new MediaAdapter(activity, mediaList, 3, viewMode);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    adapter = new MediaAdapter(activity, mediaList, 3, viewMode);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setMediaLongClickListener(longClickListener);
            }
            sortMedia(MyApplication.Companion.getApplication().getPreferenceStore().getAudioSortingType());
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread. Tasks started close together can overlap, and each writes the fragment's
     * mediaList field.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAudioTask extends AsyncTask<Void, Integer, Void> {
        private String bucketId;

        LoadAudioTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the list before the query, so the delayed check reads an empty list if no
            // result replaces it.
            mediaList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mediaList = loadAudio(bucketId);
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a non-empty result is published to AppState.allMedia and AppState.mediaList and
            // shown; an empty result is handled only by the delayed check below.
            if (mediaList.size() > 0) {
                if (listener != null) {
                    listener.setProgressVisible(false);
                }
                AppState.allMedia = mediaList;
                AppState.mediaList = mediaList;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                // For example, "ALL" or a folder's id takes the file branch; only null or "" shows
                // folders.
                if (bucketId == null || bucketId.equalsIgnoreCase("")) {
                    mediaType = 6;
                    if (listener != null) {
                        listener.setBackVisible(false);
                    }
                    showMedia(mediaList, mediaType, viewMode);
                } else {
                    AppUtils.log("service123_", String.valueOf(AppState.currentMedia));
                    mediaType = 3;
                    if (listener != null) {
                        listener.setBackVisible(true);
                    }
                    // Opening a file list always starts in the single-column layout.
                    viewMode = 101;
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
            // One second later, if mediaList is empty at that moment, hides the progress indicator
            // and the list and shows the no-audio message; for an empty result the progress
            // indicator stays visible until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaList != null && mediaList.isEmpty()) {
                            if (listener != null) {
                                listener.setProgressVisible(false);
                                listener.setProgressVisible(false);
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            noMediaText.setText(activity.getResources().getString(R.string.str_no_audio_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }
}
