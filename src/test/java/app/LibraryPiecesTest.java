/*
 * Exercises small library pieces through their public fields under Robolectric. Most tests build a
 * DispatchTask or ApiKeyTestTask with an object, an argument and a kind number, run it directly on
 * the test thread, and then assert the fields or views it changed. One activity per test supplies
 * the context and the window.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.SearchView;

import app.keyboard.DispatchTask;
import app.keyboard.ApiKeyTestTask;
import app.keyboard.ScrollResetWatcher;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import components.OptionalValue;
import components.ProviderSet;
import providers.ValueProvider;
import refs.TargetRef;
import ui.compat.DropDownList;
import ui.compat.ItemSelectListener;
import ui.compat.ListPopup;
import ui.compat.TypefaceCallback;
import widgets.FontReceiver;
import widgets.MenuPresenter;
import widgets.OverflowPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theOverflowPopupOpensOnlyOnceTheMenuViewIsAttached() {
        LinearLayout screen = new LinearLayout(activity);
        View anchor = new View(activity);
        screen.addView(anchor);
        activity.setContentView(screen);
        MenuPresenter presenter = new MenuPresenter();
        presenter.menuView = new View(activity);
        OverflowPopup popup = new OverflowPopup(anchor, new TextView(activity));
        // The DispatchTask is run by hand instead of being posted, so each attempt is checked
        // synchronously.
        presenter.pendingOpen = new DispatchTask(popup, presenter, 1);
        presenter.pendingOpen.run();
        // With the menu view detached, the run clears pendingOpen without showing or recording the
        // popup.
        assertFalse(popup.isShowing());
        assertNull(presenter.overflowPopup);
        assertNull(presenter.pendingOpen);
        // Attaching the menu view is the only change before the second attempt, which then shows
        // the popup and records it.
        screen.addView(presenter.menuView);
        presenter.pendingOpen = new DispatchTask(popup, presenter, 1);
        presenter.pendingOpen.run();
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpen);
    }

    @Test
    public void providersAreHandedOverOnceAndSetsResolveThemWhenTheirValuesExist() {
        OptionalValue optional = new OptionalValue(new components.ProviderHandler() {
        });
        ValueProvider provider = () -> "value";
        // The first run hands the provider to the OptionalValue and clears its pending handler.
        new DispatchTask(optional, provider, 7).run();
        assertSame(provider, optional.delegate);
        assertNull(optional.pendingHandler);
        try {
            // A second hand-over must throw IllegalStateException and leave the first provider in
            // place.
            new DispatchTask(optional, provider, 7).run();
            fail();
        } catch (IllegalStateException expected) {
            assertSame(provider, optional.delegate);
        }
        ProviderSet set = new ProviderSet();
        // Without a values set, the provider is only kept as pending.
        new DispatchTask(set, provider, 8).run();
        assertTrue(set.pendingProviders.contains(provider));
        // Once values exists, running again adds the provider's value, and size 1 shows it was
        // added exactly once.
        set.values = new HashSet<>();
        new DispatchTask(set, provider, 8).run();
        assertEquals(1, set.values.size());
        assertTrue(set.values.contains("value"));
    }

    @Test
    public void jobsFinishAndFontsAndResultsReachTheirReceivers() {
        JobInfoSchedulerService jobs = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        // onStartJob returns true even with a null parameter; the job counts as finished, with no
        // reschedule, only after the looper runs.
        assertTrue(jobs.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(jobs).getIsJobFinished());
        assertFalse(shadowOf(jobs).getIsRescheduleNeeded());

        List<Object> received = new ArrayList<>();
        TargetRef receiver = new TargetRef((FontReceiver) received::add);
        new DispatchTask(receiver, Typeface.DEFAULT_BOLD, 10).run();
        // Clearing the target turns the next delivery into a no-op, so MONOSPACE must not appear
        // in the list.
        receiver.target = null;
        new DispatchTask(receiver, Typeface.MONOSPACE, 10).run();
        // The ApiKeyTestTask built here hands SERIF to the TypefaceCallback.
        new ApiKeyTestTask((TypefaceCallback) received::add, Typeface.SERIF, 2).run();
        new DispatchTask((results.ResultSink) received::add, "result", 11).run();
        // The list records deliveries in order, so this proves the three receivers ran in turn and
        // the cleared one added nothing.
        assertEquals(List.of(Typeface.DEFAULT_BOLD, Typeface.SERIF, "result"), received);
    }

    @Test
    public void theActionBarBackgroundDrawsAndOutlinesTheContainersBackgrounds() {
        List<Object> drawn = new ArrayList<>();
        ActionBarContainer bar = new ActionBarContainer(activity);
        bar.background = recording(drawn, 10);
        bar.stackedBackground = recording(drawn, 20);
        bar.splitBackground = recording(drawn, 30);
        Canvas canvas = new Canvas();
        // Three draws cover the plain, stacked and split cases: plain draws background, stacked
        // adds stackedBackground, and split draws only splitBackground, as the expected list
        // shows.
        bar.getBackground().draw(canvas);
        bar.isStacked = true;
        bar.getBackground().draw(canvas);
        bar.isSplit = true;
        bar.getBackground().draw(canvas);
        assertEquals(List.of(bar.background, bar.background, bar.stackedBackground, bar.splitBackground), drawn);
        Outline outline = new Outline();
        Rect rect = new Rect();
        // While split, the outline takes splitBackground's 30 by 30 bounds; once isSplit is
        // cleared, it takes background's 10 by 10 bounds.
        bar.getBackground().getOutline(outline);
        outline.getRect(rect);
        assertEquals(bar.splitBackground.getBounds(), rect);
        bar.isSplit = false;
        bar.getBackground().getOutline(outline);
        outline.getRect(rect);
        assertEquals(bar.background.getBounds(), rect);
    }

    /**
     * Each drawable records itself when drawn and has square bounds of its own size, so the draw
     * and outline assertions can tell them apart.
     */
    private static ColorDrawable recording(List<Object> drawn, int size) {
        // draw is overridden to record the drawable instead of painting it.
        ColorDrawable drawable = new ColorDrawable(0xff000000 | size) {
            @Override
            public void draw(Canvas canvas) {
                drawn.add(this);
            }
        };
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    @Test
    public void selectionsAndTextChangesReachTheirViews() {
        ListPopup popup = new ListPopup();
        // With no drop-down list yet, a selection must simply not throw.
        new ItemSelectListener(0, popup).onItemSelected(null, null, 2, 2);
        popup.dropDownList = new DropDownList(activity);
        popup.dropDownList.setListSelectionHidden(true);
        // Position -1 leaves the hidden flag set, while the real position 2 clears it.
        new ItemSelectListener(0, popup).onItemSelected(null, null, -1, -1);
        assertTrue(popup.dropDownList.listSelectionHidden);
        new ItemSelectListener(0, popup).onItemSelected(null, null, 2, 2);
        assertFalse(popup.dropDownList.listSelectionHidden);

        SearchView search = new SearchView(activity);
        // The same listener class, built with 1 and a SearchView, stores the selected position on
        // the search view.
        new ItemSelectListener(1, search).onItemSelected(null, null, 4, 4);
        assertEquals(4, search.selectedSuggestion);
        // With voice enabled, typed text shows the go button and hides the voice button; clearing
        // the text swaps them back.
        search.voiceEnabled = true;
        search.queryField.setText("coffee");
        assertEquals("coffee", search.query.toString());
        assertEquals(View.VISIBLE, search.goButton.getVisibility());
        assertEquals(View.GONE, search.voiceButton.getVisibility());
        search.queryField.setText("");
        assertEquals(View.GONE, search.goButton.getVisibility());
        assertEquals(View.VISIBLE, search.voiceButton.getVisibility());

        TextView line = new TextView(activity);
        // The watcher must return the scroll to the top whenever the text changes, so a line
        // scrolled to 40 reads 0 after new text is set.
        line.addTextChangedListener(new ScrollResetWatcher(line, 0));
        line.scrollTo(0, 40);
        line.setText("new translation");
        assertEquals(0, line.getScrollY());
    }
}
