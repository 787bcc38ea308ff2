/*
 * Lists device images from MediaStore in one of two modes. In folder mode (media type 5) there is
 * one entry per bucket; in image mode (type 2) it shows the images of a single bucket.
 * onViewCreated and onBack start LoadImagesTask with an empty bucket id, and a folder tap starts
 * it with that folder's bucket id. The task fills mediaList through loadImages on a background
 * thread and passes it to showMedia, which picks the grid and adapter, wires the matching click
 * listener and reapplies the saved sort. State is shared through static AppState fields, and
 * title, progress, back-button and view-mode changes go to the host activity through the
 * AudioListener set in onAttach.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.model.ReceivedMediaData;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;

import adapters.MediaAdapter;
import interfaces.AudioListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageFragment extends Fragment implements MediaActivity.MediaListener {

    RecyclerView recyclerView;
    FrameLayout adsContainer;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    DialogManager dialogs;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    MediaAdapter adapter;
    String logTag = "ImageFragment";
    AudioListener listener;
    MediaActivity activity;
    /**
     * Only passed through to the adapter, except for images, where 102 gives a three-column grid
     * and any other value a single column. onNext sets 101 and onPrevious sets 102.
     */
    private int viewMode = 101;
    /**
     * 5 marks the folder list and 2 a single bucket's images. showMedia builds an adapter only for
     * these two values.
     */
    private int mediaType = 5;

    public ImageFragment() {
    }

    /**
     * Attached only to image entries (type 2). The position is the adapter position of the tapped
     * entry and is passed unchanged to openImagePlayer. Every caller of showMedia first sets
     * AppState.mediaList to the list being shown.
     */
    MediaAdapter.ItemClickListener itemClickListener = new MediaAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel mediaModel) {

            AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    if (AppUtils.isWifiConnected(activity)) {
                        // A null device goes straight to the connection dialog. A non-null device
                        // passes only if it reports connected or AppState.isCasting is set, so
                        // openImagePlayer is always reached with a device present.
                        if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.isCasting)) {
                            openImagePlayer(position);
                        } else {
                            // Choosing search asks the host for its device sheet through the
                            // listener, and cancel takes no action here.
                            dialogs.showConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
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
     * Attached only to folder entries. The title is set only when the folder name is non-null,
     * non-empty and not the text "null". Progress is shown and the task reloads with the folder's
     * bucket id, and a non-empty result then switches mediaType to 2.
     */
    MediaAdapter.FolderClickListener folderClickListener = new MediaAdapter.FolderClickListener() {
        @Override
        public void onFolderClick(int position, MediaModel mediaFolder) {
            AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    if (mediaFolder.getMedia_folder_name() != null && !mediaFolder.getMedia_folder_name().isEmpty() && !mediaFolder.getMedia_folder_name().equalsIgnoreCase("") && !mediaFolder.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (listener != null) {
                            listener.setTitle("" + mediaFolder.getMedia_folder_name());
                        }
                    }
                    if (listener != null) {
                        listener.setProgressVisible(true);
                    }
                    new LoadImagesTask(mediaFolder.getBucket_id()).execute();
                }
            });
        }
    };

    /**
     * A looser test than the item click's: a non-null device or the casting flag is enough. The
     * extras tell the player it is showing images and which position was tapped, with the
     * documents flag off.
     */
    private void openImagePlayer(int position) {
        if (AppState.connectedDevice != null || AppState.isCasting) {
            Intent intent = new Intent(activity, ImagePlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", false);
            startActivity(intent);
        }
    }

    @Override
    public void filterResults(ArrayList<MediaModel> filteredList) {
        // Only the shared selection and the display change. mediaList keeps the unfiltered list,
        // which onPrevious and onNext show again and make the shared selection.
        AppState.mediaList = filteredList;
        showMedia(filteredList, mediaType, viewMode);
    }

    /**
     * After the interstitial closes, switches images to the three-column grid and redisplays the
     * full mediaList, which drops any filter applied through filterResults. Nothing happens if no
     * load has started yet, because mediaList is still null.
     */
    @Override
    public void onPrevious() {
        AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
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
        });    }

    /**
     * Each choice is saved in the preference store before sorting, so showMedia reapplies it on
     * later loads. Codes 1, 2 and 3 mean name, date ascending and date descending in sortMedia.
     */
    @Override
    public void showSortDialog() {
        if (dialogs != null) {
            dialogs.showSortByDialog(activity, mediaType, new DialogManager.SortListener() {
                @Override
                public void onNameSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setImageSortingType(1);
                    sortMedia(1);

                }

                @Override
                public void onDateDescSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setImageSortingType(3);
                    sortMedia(3);
                }

                @Override
                public void onDateSort(Dialog dialog) {
                    MyApplication.Companion.getApplication().getPreferenceStore().setImageSortingType(2);
                    sortMedia(2);
                }
            });
        }
    }

    /**
     * Returns to the folder list without an interstitial. It resets the title and mediaType, shows
     * progress, and reloads with an empty bucket id, which makes loadImages build one entry per
     * bucket.
     */
    @Override
    public void onBack() {
        if (listener != null) {
            listener.setTitle("" + activity.getResources().getString(R.string.menu_images));
        }
        mediaType = 5;
        if (listener != null) {
            listener.setProgressVisible(true);
        }
        new LoadImagesTask("").execute();
    }

    /**
     * Same as onPrevious but sets viewMode 101, which shows images as a single column.
     */
    @Override
    public void onNext() {
        AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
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
        });

    }


    /**
     * Writes the fragment's mediaList field rather than returning a result, and onPostExecute
     * reads that field on the main thread. The bucket id chosen at construction decides both the
     * query and the mode shown afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadImagesTask extends AsyncTask<Void, Integer, Void> {
        private String bucketId;

        LoadImagesTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mediaList = loadImages(bucketId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty result skips this block, and the delayed runnable below shows the no-media
            // view instead.
            if (mediaList.size() > 0) {
                if (listener != null) {
                    listener.setProgressVisible(false);
                }
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                AppState.allMediaList = mediaList;
                AppState.mediaList = mediaList;
                // A non-empty bucketId means a single bucket's images were loaded, and an empty one
                // means the folder list.
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    mediaType = 2;
                    if (listener != null) {
                        listener.setBackVisible(true);
                    }
                    showMedia(mediaList, mediaType, viewMode);
                } else {
                    mediaType = 5;
                    if (listener != null) {
                        listener.setBackVisible(false);
                    }
                    showMedia(mediaList, mediaType, viewMode);
                }

            }
            // Runs one second later on the main thread. The try matters because getResources()
            // throws IllegalStateException if the fragment has been detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaList != null && mediaList.isEmpty()) {
                            if (listener != null) {
                                listener.setBackVisible(false);
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.setProgressVisible(false);
                            }
                            noMediaText.setText(getResources().getString(R.string.str_no_image_found));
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
            // Replaces the previous result before the query starts, so onPrevious or onNext called
            // during a load show an empty list rather than stale entries.
            mediaList = new ArrayList<>();
        }
    }

    /**
     * Queries every external image, newest taken first. With a null or empty bucketId it returns
     * one type-5 entry per distinct bucket; with a bucket id it returns that bucket's images as
     * type-2 entries, and "ALL" returns every image. Image ids and positions count from 0 in query
     * order, so the third matching row gets id "2". An exception while reading ends the scan but
     * keeps the entries collected so far.
     */
    public ArrayList<MediaModel> loadImages(String bucketId) {
        ArrayList<MediaModel> listOfAllImages = new ArrayList<>();
        int counter = 0;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        ArrayList<String> result = new ArrayList<String>();
        ContentResolver contentResolver = activity.getContentResolver();

        // The null projection returns all columns, and the loop looks each needed column up by
        // name.
        Cursor cursor = contentResolver.query(uri, null, null, null, orderBy);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int movieLocationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                    // getColumnIndexOrThrow throws IllegalArgumentException if DATA is missing,
                    // and the catch below then ends the scan.
                    int thumbColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    String id = cursor.getString(bucketIdIndex);
                    String mediaName = cursor.getString(displayNameIndex);
                    String folderName = cursor.getString(bucketColumn);
                    String mediaPath = cursor.getString(movieLocationIndex);
                    String thumbPath = cursor.getString(thumbColumn);
                    String date = cursor.getString(dateAddedColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);

                    if (date != null && !date.isEmpty()) {
                        AppUtils.log(logTag, "getImagesOrDir: " + date);
                    }

                    // Without a bucket id, one folder entry is listed per bucket
                    if ((bucketId == null || bucketId.isEmpty()) && !result.contains(id)) {
                        // result keeps the bucket ids already listed, so only the first row of
                        // each bucket supplies the folder's path and thumbnail. Because rows are
                        // ordered by DATE_TAKEN descending, that first row is its newest image.
                        result.add(id);
                        // Issues a separate count query on BUCKET_ID for each new bucket to fill
                        // in the folder's file count.
                        int count = AppUtils.countItems(activity, uri, MediaStore.Images.Media.BUCKET_ID + " = ?", id);

                        MediaModel file = new MediaModel();
                        file.setMedia_type(5);
                        file.setMedia_folder_name(folderName);
                        file.setBucket_id("" + id);
                        file.setMedia_path(mediaPath);
                        file.setMedia_thumb("" + thumbPath);
                        file.setNumber_of_files("" + count);
                        listOfAllImages.add(file);
                    }

                    // The two branches need opposite bucketId states, so each row adds at most one
                    // entry, either a folder or an image.
                    if (bucketId != null && !bucketId.isEmpty() && (bucketId.equals(id) || bucketId.equalsIgnoreCase("ALL"))) {

                        // Compares against the last received media; the result is not used
                        ReceivedMediaData receivedMedia = AppState.receivedMedia;
                        if (receivedMedia == null || !mediaPath.equalsIgnoreCase(receivedMedia.getMedia_path())) {
                            MediaModel receivedModel = AppState.currentMedia;
                            if (receivedModel != null) {
                                mediaPath.equalsIgnoreCase(receivedModel.getMedia_path());
                            }
                        }

                        MediaModel file = new MediaModel();
                        file.setMedia_type(2);
                        file.setCurrent_position(counter);
                        file.setMedia_name(mediaName);
                        file.setMedia_folder_name(folderName);
                        file.setMedia_path(mediaPath);
                        file.setMedia_thumb("" + thumbPath);
                        file.setMedia_id("" + counter);
                        file.setMedia_mime_type(mimeType);
                        file.setDate(date);
                        listOfAllImages.add(file);
                        counter += 1;
                    }

                }
            } catch (Exception e) {
                // Rows read before the failure stay in listOfAllImages and are still returned.
                AppUtils.log("bucket1234_eeeeeeeee", String.valueOf(e));

            } finally {
                // Closing in finally releases the cursor whether the scan ends normally or through
                // the catch.
                cursor.close();
            }

        }
        return listOfAllImages;
    }

    /**
     * Instance method, so a caller needs an existing fragment to get a new one. The new fragment
     * has no arguments.
     */
    public ImageFragment newInstance() {
        return new ImageFragment();
    }

    /**
     * The cast means attaching to any host other than MediaActivity throws ClassCastException.
     * Links both ways: the activity gets this fragment as its MediaListener, and the fragment
     * reports to the activity as its AudioListener. AppState.mediaList ends up as a new empty
     * list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MediaActivity) context;
        activity.setListener(this);
        this.setListener(activity);
        AppUtils.log(logTag, "onAttach: " + context.getClass().getSimpleName());
        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    /**
     * Dismisses any dialog DialogManager still has open so it does not stay on screen after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dialogs != null) {
            dialogs.dismissCurrentDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views and the dialog manager are bound before the first load starts. The click handlers,
     * sort dialog and onPostExecute all use them. The initial folder-list load runs only once the
     * interstitial callback fires.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.log(logTag, "onCreateView: ");
        dialogs = new DialogManager(activity);
        recyclerView = view.findViewById(R.id.recyclerView);
        adsContainer = view.findViewById(R.id.ads_container);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);
        AdManager.Companion.showInterstitial(activity, false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                mediaType = 5;
                if (listener != null) {
                    listener.setProgressVisible(true);
                }
                new LoadImagesTask("").execute();
            }
        });
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the list the current adapter shows in place and refreshes it. Type 1 sorts by name,
     * 2 by date ascending and 3 by date descending. A comparator exception, such as a null name or
     * date, is caught and leaves the order partly applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(final int sortType) {
        // With no adapter yet, or an empty list, this is a no-op, so choosing a sort before the
        // first load only saves the preference.
        if (adapter != null && !adapter.getMediaList().isEmpty()) {
            try {
                Collections.sort(adapter.getMediaList(), new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel o1, MediaModel o2) {
                        if (sortType == 1) {
                            AppUtils.log(logTag, "compare: " + o1.getMedia_name() + " =  " + o2.getMedia_name());
                            return o1.getMedia_name().compareToIgnoreCase(o2.getMedia_name());
                        } else if (sortType == 2) {
                            return o1.getDate().compareToIgnoreCase(o2.getDate());
                        } else if (sortType == 3) {
                            return o2.getDate().compareToIgnoreCase(o1.getDate());
                        }

                        return -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For a non-empty list, builds a new adapter: folders get a two-column grid and the folder
     * listener, and images get a grid sized by viewMode and the item listener. AppState.navState
     * is set to the same type. Any other type keeps the old adapter. An empty or null list only
     * hides the RecyclerView and leaves the no-media view to the caller.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaModel> mediaList, int mediaType, int viewMode) {
        this.mediaType = mediaType;
        if (mediaList != null && !mediaList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (mediaType == 5) {
                AppState.navState = 5;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new MediaAdapter(activity, mediaList, 5, viewMode);
                adapter.setFolderClickListener(folderClickListener);
                recyclerView.setAdapter(adapter);
            } else if (mediaType == 2) {
                AppState.navState = 2;
                if (viewMode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                }
                adapter = new MediaAdapter(activity, mediaList, 2, viewMode);
                adapter.setItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
            }

            // Reapplies the saved sort to each new adapter, so reloads, filters and view-mode
            // changes keep the chosen order.
            sortMedia(MyApplication.Companion.getApplication().getPreferenceStore().getImageSortingType());

        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }
}
