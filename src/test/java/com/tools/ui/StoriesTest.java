/*
 * Tests the stories feature against files written to Robolectric's external storage: listing the
 * statuses folder, splitting stories into image and video tabs, saving selections to a public
 * folder, the full view and the bubble that opens the list. setUp resets the static WAS.isRunning,
 * grants write permission, points dir at the statuses folder and runs AsyncTask background work
 * inline on the calling thread, so a save's copying is finished when the click returns and its
 * result handling runs on the next looper idle. Tests that save use the DeviceEnvironment shadow
 * so the output folder is a plain path beneath the storage root.
 */
package com.tools.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.tools.TestSupport;
import com.tools.model.StoryModel;
import com.tools.service.PopupSrv2;
import com.tools.service.WAS;
import com.tools.story.ImageStoriesFragment;
import com.tools.story.VideoStoriesFragment;
import com.tools.wa.R;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The stories saver: list, save, full view and bubble. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        // The flag is static, so it is reset before each test.
        WAS.isRunning = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // Save tasks run at once, their onPostExecute on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Each file holds its own name, so a read shows which source a copy came from. Modified times
     * are 1,000,000 ms times (i + 1): a.jpg 1e6, v.mp4 2e6, b.png 3e6, .nomedia 4e6, which gives
     * the newest-first order b.png, v.mp4, a.jpg seen in storyTapShowsItFull.
     */
    private void writeStories() throws Exception {
        dir.mkdirs();
        String[] names = {"a.jpg", "v.mp4", "b.png", ".nomedia"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            write(f, names[i]);
            // The order assertions depend on these times, so a failed setLastModified stops the
            // test here.
            assertTrue(f.setLastModified(1000000L * (i + 1)));
        }
    }

    private static void write(File f, String s) throws Exception { Files.write(f.toPath(), s.getBytes()); }

    /**
     * Uses the platform default charset, the same one write uses.
     */
    private static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath())); }

    /**
     * A fresh activity scans the folder again, so each call sees the files as they are now.
     */
    private static StoryActivity storyActivity() {
        return Robolectric.buildActivity(StoryActivity.class).setup().get();
    }

    @Test
    public void listsStoriesOrShowsWhyNot() throws Exception {
        // With no statuses folder at all the screen shows error_no_story_folder.
        StoryActivity a = storyActivity();
        TextView noData = a.findViewById(R.id.tvNoData);
        assertEquals(a.getString(R.string.error_no_story_folder), noData.getText().toString());
        assertEquals(View.VISIBLE, noData.getVisibility());

        // A folder holding only .nomedia counts as having no stories.
        dir.mkdirs();
        write(new File(dir, ".nomedia"), "");
        noData = storyActivity().findViewById(R.id.tvNoData);
        assertEquals(a.getString(R.string.error_no_stories), noData.getText().toString());

        // The three media files are listed and .nomedia is not.
        writeStories();
        a = storyActivity();
        assertEquals(View.GONE, a.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    /**
     * Finds the tab's fragment by class and takes its root view as the list; returns null if no
     * such fragment is attached.
     */
    private static RecyclerView tab(RecentStoriesActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView();
        }
        return null;
    }

    /**
     * Idles after the click so posted work, including a save's result handling, runs before the
     * caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Names the public path as a device does (Robolectric makes it a folder). */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        /**
         * Asks the base shadow for the root with a null type and adds type as a child; new File
         * only names the path and creates no folder.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(ShadowEnvironment.getExternalStoragePublicDirectory(null), type);
        }
    }

    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void savesSelectedStoriesWithoutOverwriting() throws Exception {
        writeStories();
        StoryActivity s = storyActivity();
        // Save all on the story screen opens RecentStoriesActivity, which splits the stories into
        // two images and one video.
        s.findViewById(R.id.saveAll).performClick();
        RecentStoriesActivity a = (RecentStoriesActivity) TestSupport.start(shadowOf(s).getNextStartedActivity());
        RecyclerView images = tab(a, ImageStoriesFragment.class);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(1, tab(a, VideoStoriesFragment.class).getAdapter().getItemCount());

        // Select all acts on the current tab, the images, so only a.jpg and b.png are copied, and
        // every selection is cleared after the save.
        click(a, R.id.selectAll);
        click(a, R.id.saveAll);
        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());
        File out = Environment.getExternalStoragePublicDirectory(a.getString(R.string.folder_name));
        assertEquals("a.jpg", read(new File(out, "a.jpg")));
        assertEquals("b.png", read(new File(out, "b.png")));
        assertFalse(new File(out, "v.mp4").exists());
        for (StoryModel m : a.stories) assertFalse(m.isChecked());

        // b.png now has other contents; saving a selected story again leaves the existing file as
        // it was.
        write(new File(out, "b.png"), "kept");
        images.getChildAt(0).findViewById(R.id.ivCheck).performClick();
        assertTrue(a.stories.get(0).isChecked());
        click(a, R.id.saveAll);
        assertEquals("kept", read(new File(out, "b.png")));

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the video tab, select all and save copy v.mp4.
        click(a, R.id.selectAll);
        click(a, R.id.saveAll);
        assertEquals("v.mp4", read(new File(out, "v.mp4")));
    }

    /** The stories as the story screen hands them on to Recent Stories. */
    private Intent recentStories() throws Exception {
        // Writes the stories and returns the intent that save all on the story screen fires.
        writeStories();
        StoryActivity s = storyActivity();
        s.findViewById(R.id.saveAll).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void aFailedCopyIsReportedAndLeavesNoFileInTheWay() throws Exception {
        RecentStoriesActivity a = (RecentStoriesActivity) TestSupport.start(recentStories());
        // The source of a.jpg disappears after listing, so its copy fails while b.png still
        // copies.
        assertTrue(new File(dir, "a.jpg").delete());
        click(a, R.id.selectAll);
        click(a, R.id.saveAll);
        assertEquals("Some stories could not be saved", ShadowToast.getTextOfLatestToast());
        File out = Environment.getExternalStoragePublicDirectory(a.getString(R.string.folder_name));
        // A failed copy leaves no partial file at the destination.
        assertFalse(new File(out, "a.jpg").exists());
        assertEquals("b.png", read(new File(out, "b.png")));

        // Row 1 of the image tab is a.jpg under the newest-first order, so only it is selected and
        // now copies.
        write(new File(dir, "a.jpg"), "a.jpg");
        tab(a, ImageStoriesFragment.class).getChildAt(1).findViewById(R.id.ivCheck).performClick();
        click(a, R.id.saveAll);
        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", read(new File(out, "a.jpg")));
    }

    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void aSaveOutlivesItsScreen() throws Exception {
        // A controller is kept so the activity can be destroyed while its save is pending.
        ActivityController<RecentStoriesActivity> c = Robolectric.buildActivity(RecentStoriesActivity.class, recentStories()).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        click(c.get(), R.id.selectAll);
        List<Runnable> tasks = new ArrayList<>();
        // From here tasks are collected, not run, so the copy has not happened when the screen
        // goes away.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click(c.get(), R.id.saveAll);
        // Read before destroy, while the activity can still resolve resources.
        String folder = c.get().getString(R.string.folder_name);
        c.pause().stop().destroy();
        // Running the task after destroy still writes v.mp4.
        tasks.get(0).run();
        ShadowLooper.idleMainLooper();
        assertEquals("v.mp4", read(new File(Environment.getExternalStoragePublicDirectory(folder), "v.mp4")));
    }

    @Test
    public void storyTapShowsItFull() throws Exception {
        writeStories();
        StoryActivity s = storyActivity();
        RecyclerView rv = s.findViewById(R.id.rvList);
        Intent[] intents = new Intent[3];
        String names = "";
        // Rows are tapped in list order, so the names come out newest first: b.png, v.mp4, a.jpg.
        for (int i = 0; i < 3; i++) {
            rv.getChildAt(i).performClick();
            intents[i] = shadowOf(s).getNextStartedActivity();
            assertEquals(FullImageActivity.class.getName(), intents[i].getComponent().getClassName());
            names += new Gson().fromJson(intents[i].getStringExtra("story"), StoryModel.class).getName() + " ";
        }
        assertEquals("b.png v.mp4 a.jpg ", names);

        // A video story shows the VideoView with the file's absolute path and hides the image
        // view.
        Activity video = TestSupport.start(intents[1]);
        VideoView vv = video.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, vv.getVisibility());
        assertEquals(new File(dir, "v.mp4").getAbsolutePath(), shadowOf(vv).getVideoPath());
        assertEquals(View.GONE, video.findViewById(R.id.ivImage).getVisibility());

        // An image story shows the image view and hides the video view.
        Activity image = TestSupport.start(intents[0]);
        assertEquals(View.VISIBLE, image.findViewById(R.id.ivImage).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void bubbleOpensStories() {
        // Creating the service adds the bubble to the window manager.
        PopupSrv2 srv = Robolectric.buildService(PopupSrv2.class).create().get();
        BubbleLayout bubble = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews()) {
            if (v instanceof BubbleLayout) bubble = (BubbleLayout) v;
        }
        assertNotNull(bubble);
        // The click opens StoryActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when a
        // service starts an activity, and the service then stops itself.
        bubble.performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(srv).isStoppedBySelf());
    }
}
