/*
 * Shows the host RecentStoriesActivity's mp4 stories in a three-column grid, lets the user check
 * them all at once, and copies the checked ones into a public external-storage folder. The host's
 * list is filtered when the view is built, and this fragment's list is then used by the adapter,
 * the select-all toggle and the save task through each story's checked flag. toggleSelectAll and
 * saveSelected depend on onCreateView, which creates the adapter, helper and dialog. Saving runs
 * on a worker thread between a loading dialog and a toast, and ends with every check cleared.
 */
package com.tools.story;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tools.adapter.RecentImageAdapter;
import com.tools.util.AdHelper;
import com.tools.model.StoryModel;
import com.tools.ui.RecentStoriesActivity;
import com.tools.wa.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoStoriesFragment extends Fragment {

    private RecentImageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Only this tab's stories. The adapter displays this list and the save task reads it off the
     * UI thread.
     */
    private List<StoryModel> stories = new ArrayList<StoryModel>();
    private ProgressDialog progressDialog;
    private AdHelper progressHelper;
    /**
     * Chooses both the select-all button image and the checked value that toggleSelectAll writes
     * into every story.
     */
    private boolean allSelected = false;


    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rvList);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        progressHelper = new AdHelper(getActivity());
        // Created once, then shown and dismissed by every save task.
        progressDialog = progressHelper.createLoadingDialog();

        for (int i = 0; i < ((RecentStoriesActivity) getActivity()).stories.size(); i++) {
            StoryModel model = ((RecentStoriesActivity) getActivity()).stories.get(i);
            // Only a type of mp4, in any letter case, is kept here, the complement of the image
            // tab's filter. The cast throws ClassCastException unless the host is a
            // RecentStoriesActivity.
            if (model.getType().equalsIgnoreCase("mp4")) {
                stories.add(model);
            }
        }
        adapter = new RecentImageAdapter(getActivity(), stories);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Repaints the host button from allSelected without flipping it: circle when all are selected,
     * multi_selected otherwise.
     */
    public void updateSelectIcon() {
        if (allSelected) {
            Picasso.with(getActivity()).load(R.drawable.circle).into(((RecentStoriesActivity) getActivity()).selectAllButton);
        } else {
            Picasso.with(getActivity()).load(R.drawable.multi_selected).into(((RecentStoriesActivity) getActivity()).selectAllButton);
        }
    }

    /**
     * Builds a new task per call, and its field initializers run right here on the calling thread.
     */
    public void saveSelected() {
        new SaveVideosTask().execute();
       }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_story, container, false);
        initViews(v);

        return v;
    }


    /**
     * Overrides any hand-picked checks. If three of four are checked and allSelected is false, all
     * four become checked.
     */
    public void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            Picasso.with(getActivity()).load(R.drawable.multi_selected).into(((RecentStoriesActivity) getActivity()).selectAllButton);
        } else {
            allSelected = true;
            Picasso.with(getActivity()).load(R.drawable.circle).into(((RecentStoriesActivity) getActivity()).selectAllButton);
        }
        for (int i = 0; i < stories.size(); i++) {
            StoryModel model = stories.get(i);
            model.setChecked(allSelected);
            stories.set(i, model);
        }
        // Needs onCreateView to have run, or the adapter is still null.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns Executed unless at least one copy threw, in which case it returns Failed.
     */
    private class SaveVideosTask extends AsyncTask<String, Void, String> {
        // Taken while the fragment is attached, so a save that outlives the screen still runs.
        private final RecentStoriesActivity host = (RecentStoriesActivity) getActivity();
        /**
         * getString needs an attached fragment, which the background thread cannot rely on, so it
         * is read at construction.
         */
        private final String folder = getString(R.string.folder_name);

        protected String saveStories(String... params) {
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(folder);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            String result = "Executed";
            // Stories are tried one by one, and a failure on one does not stop the rest.
            for (int i = 0; i < stories.size(); i++) {
                if (stories.get(i).isChecked()) {
                    File storyFile = Environment.getExternalStoragePublicDirectory(folder + File.separator + stories.get(i).getName());
                    // A same-named file already present is left untouched and counts as success,
                    // not failure.
                    if (!storyFile.exists()) {
                        try {
                            storyFile.createNewFile();
                            host.copyFile(new File(stories.get(i).getImage()), storyFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("ContentValues", "Error : " + e.getMessage());
                            // The partial file goes, so a later save can try this story again.
                            storyFile.delete();
                            result = "Failed";
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Called only from onProgressUpdate, which needs publishProgress, and this task never
         * calls publishProgress.
         */
        protected void onProgress(Void... values) {}

        protected void onSaved(String result) {
            // The screen is gone, and its dialog and list with it.
            if (getActivity() == null) return;
            progressHelper.dismissDialog(progressDialog);
            // Any single failed copy turns the toast into the partial-failure message.
            Toast.makeText(getActivity(), "Executed".equals(result) ? "Saved successfully!" : "Some stories could not be saved",
                    Toast.LENGTH_SHORT).show();
            // After each save, whatever its result, every check is cleared.
            for (int i = 0; i < stories.size(); i++) {
                StoryModel model = stories.get(i);
                model.setChecked(false);
                stories.set(i, model);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return saveStories(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onSaved(s);
        }

        @Override
        protected void onPreExecute() {
            progressHelper.showDialog(progressDialog);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgress(values);
        }
    }
}
