/*
 * Runs TrafficInfoActivity under Robolectric against the shared StandInServer, across the pager's
 * four pages (news 0, events 1, notices 2, hourly broadcast 3); tearDown waits for the pages'
 * loads. The helpers read a page's rows between its header and footer, and act as a user would: a
 * click on the footer pulls up, and touch events on the list's parent pull down. Speech is read
 * back from log lines tagged SpeechSynthesizer.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrero.cscxy.model.Message;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.MessageService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficInfoTest {

	private StandInServer server;
	private TrafficInfoActivity info;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		info = Robolectric.buildActivity(TrafficInfoActivity.class).setup().get();
		pager = info.findViewById(R.id.pager);
	}

	/** The pages' loads end within the test that began them. */
	@After
	public void tearDown() {
		StandIn.settle();
	}

	/** The list of this page, once its first page has come. */
	private ListView list(int page) {
		// The tag is the one the support library's FragmentPagerAdapter gives the fragment at this
		// position; the PullToRefreshListView wraps the ListView that holds the rows.
		ListView lv = ((PullToRefreshListView) info.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
				.findViewById(R.id.prlvbase)).getRefreshableView();
		// Blocks for up to 10 s until a data row is present, so callers never get a list that is
		// still empty.
		StandIn.waitFor(() -> items(lv).size() > 0);
		return lv;
	}

	private static List<Object> items(ListView lv) {
		List<Object> items = new ArrayList<Object>();
		// Skips header and footer rows: with 1 header, 10 messages and 1 footer, getCount is 12
		// and i runs from 1 to 10.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			items.add(lv.getItemAtPosition(i));
		}
		return items;
	}

	private static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (Object m : items(lv)) {
			sb.append(((Message) m).getMessagepid()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Whether the list shows that a page is loading. */
	private static boolean refreshing(ListView lv) {
		// Position 0 is the refresh header, and its first child is taken as the loading indicator.
		return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private static void pullUp(ListView lv) {
		// The last position is the footer row; a click on it is how the list asks for the next
		// page.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
	}

	/** Back at the list's top, a finger dragged down as far as a user pulls. */
	private static void pullDown(ListView lv) {
		ShadowLooper.idleMainLooper();
		while (lv.canScrollList(-1)) {
			lv.scrollListBy(-lv.getHeight());
		}
		// The events go to the pull-to-refresh widget, the list's parent. All are at x 50 with one
		// timestamp, while y moves 10, 20, 30, 120 and lifts at 300, a 290 px drag.
		View widget = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 20 },
				{ MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_UP, 300 } };
		for (int[] e : moves) {
			widget.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	/** A finger down and up on this row of the list, as it is shown. */
	private static void tapRow(ListView lv, int position) {
		// getChildAt counts only the rows on screen, so the position is made relative to the first
		// visible one: first visible 3 and position 5 give child 2.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getLeft() + 10, row.getTop() + 5, 0));
		}
		// Lets a second of clock pass so the list's delayed click handling runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private int rightBackground() {
		Button right = info.getRightButton();
		// A hidden button gives 0, so one assertEquals checks both its visibility and its picture.
		return right.getVisibility() == View.VISIBLE
				? shadowOf(right.getBackground()).getCreatedFromResId() : 0;
	}

	/**
	 * A tab click moves the pager, and a swipe checks the matching tab. The news page hides the
	 * voice button, and the notices page shows it stopped.
	 */
	@Test
	public void tabsAndSwipesSwitchThePageTitleAndVoiceButton() {
		assertEquals(View.GONE, info.getRightButton().getVisibility());
		((RadioButton) info.findViewById(R.id.rbPlan)).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("通知通告", ((TextView) info.findViewById(R.id.base_title)).getText().toString());
		assertEquals(R.drawable.bg_v_stop, rightBackground());
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) info.findViewById(R.id.rbBroadcast)).isChecked());
		assertEquals("整点播报", ((TextView) info.findViewById(R.id.base_title)).getText().toString());
		pager.setCurrentItem(0);
		assertEquals("交通新闻", ((TextView) info.findViewById(R.id.base_title)).getText().toString());
		assertEquals(View.GONE, info.getRightButton().getVisibility());
	}

	@Test
	public void pagesComeEachOnceInOrderAlsoAfterAFailureOrAPullDown() {
		((RadioButton) info.findViewById(R.id.rbEvent)).performClick();
		ListView events = list(1);
		String firstPage = "E001 E002 E003 E004 E005 E006 E007 E008 E009 E010";
		assertEquals(firstPage, ids(events));
		// Port 1 refuses the connection, so the next-page load fails and a toast is shown.
		System.setProperty("cscxy.server", "http://127.0.0.1:1");
		pullUp(events);
		StandIn.waitFor(() -> ShadowToast.shownToastCount() > 0);
		// With the server back, the same page is asked for again and arrives exactly once: ten
		// items plus E011 and E012, with no duplicates.
		System.setProperty("cscxy.server", server.url());
		pullUp(events);
		StandIn.waitFor(() -> ids(events).equals(firstPage + " E011 E012"));
		pullDown(events);
		// A scroll before the first page comes again finds the list as its data is.
		events.scrollListBy(events.getHeight() / 2);
		StandIn.waitFor(() -> ids(events).equals(firstPage));
		pullUp(events);
		StandIn.waitFor(() -> ids(events).equals(firstPage + " E011 E012"));
		// Page three is empty (12 events at 10 a page), so this pull leaves the list unchanged.
		pullUp(events);
		StandIn.waitFor(() -> !refreshing(events));
		assertEquals(firstPage + " E011 E012", ids(events));
	}

	@Test
	public void aNewsRowOpensItsArticleAndAnEventPictureItsDetail() {
		ListView news = list(0);
		tapRow(news, news.getHeaderViewsCount());
		Intent article = shadowOf(info).getNextStartedActivity();
		// The newsid extra carries the article's full address, which the news page loads into its
		// WebView.
		assertEquals(server.url() + "/news/N001", article.getStringExtra("newsid"));
		TrafficNewsActivity page = Robolectric.buildActivity(TrafficNewsActivity.class, article).setup().get();
		assertEquals(server.url() + "/news/N001",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webtrafficnews)).getLastLoadedUrl());
		// While the first page comes again (its reply held back), a tap on the loading row opens nothing.
		CountDownLatch reply = new CountDownLatch(1);
		// Replaces the shared server's fetchNews handler with one whose reply waits on the latch
		// for up to 10 s and then fails, so the reload stays pending.
		server.api("message/fetchNews", r -> {
			reply.await(10, TimeUnit.SECONDS);
			throw new StandInServer.Fail("稍后再试");
		});
		try {
			pullDown(news);
			// 100 ms is enough for the request to go out and for the header to show loading.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertTrue(refreshing(news));
			tapRow(news, 0);
			assertNull(shadowOf(info).getNextStartedActivity());
		} finally {
			// Frees the held server thread and then re-registers the normal handlers, because the
			// server and its handlers outlive this test.
			reply.countDown();
			MessageService.register(server);
		}

		ListView events = list(1);
		View row = events.getAdapter().getView(events.getHeaderViewsCount(), null, events);
		// A click on the row's picture starts the event detail, which is built here from the
		// started intent.
		row.findViewById(R.id.imgPic).performClick();
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("追尾事故", ((TextView) detail.findViewById(R.id.tvtitle)).getText().toString());
		assertEquals("2026-12-15 07:42:10", ((TextView) detail.findViewById(R.id.tvtime)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.tvcontent)).getText().toString().startsWith("五一大道"));
		// The picture comes by a separate download, so the test waits for it.
		StandIn.waitFor(() -> ((ImageView) detail.findViewById(R.id.imgPic)).getDrawable() != null);
	}

	private static List<String> spoken() {
		List<String> spoken = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// Each message is "speak " followed by the text; the 6-character prefix is dropped.
			spoken.add(item.msg.substring("speak ".length()));
		}
		return spoken;
	}

	@Test
	public void theVoiceButtonReadsTheItemsInTurnUntilTappedAgainOrThePageChanges() {
		ListView plans = list(2);
		((RadioButton) info.findViewById(R.id.rbPlan)).performClick();
		ShadowLog.clear();
		info.getRightButton().performClick();
		assertEquals("再次点击可停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bg_v_play, rightBackground());
		String first = ((Message) items(plans).get(0)).getMessagebody();
		String second = ((Message) items(plans).get(1)).getMessagebody();
		StandIn.waitFor(() -> spoken().equals(List.of(first)));
		// Advances the clock 200 ms per character of the first text, e.g. 4 s for 20 characters,
		// after which reading moves on to the second text.
		ShadowLooper.idleMainLooper(first.length() * 200L, TimeUnit.MILLISECONDS);
		StandIn.waitFor(() -> spoken().equals(List.of(first, second)));
		info.getRightButton().performClick();
		assertEquals(R.drawable.bg_v_stop, rightBackground());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(2, spoken().size());

		info.getRightButton().performClick();
		StandIn.waitFor(() -> spoken().size() == 3);
		((RadioButton) info.findViewById(R.id.rbEvent)).performClick();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		StandIn.waitFor(() -> true);
		// Switching to the events page stopped the reading after the third item.
		assertEquals(3, spoken().size());
	}

	@Test
	public void afterTheLastItemIsReadTheVoiceButtonIsAsBefore() {
		ListView broadcasts = list(3);
		((RadioButton) info.findViewById(R.id.rbBroadcast)).performClick();
		ShadowLog.clear();
		info.getRightButton().performClick();
		assertEquals(R.drawable.bg_v_play, rightBackground());
		// Each try moves the clock 30 s, until the button's picture is back to stopped; after
		// that, one utterance per item is expected.
		StandIn.waitFor(() -> {
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			return rightBackground() == R.drawable.bg_v_stop;
		});
		assertEquals(items(broadcasts).size(), spoken().size());
	}

	@Test
	public void broadcastRowsShowTheirRoadStateIcon() {
		ListView broadcasts = list(3);
		// The first three broadcast rows carry the three road-state icons in this order.
		int[] icons = { R.drawable.ic_traffic_yd, R.drawable.ic_traffic_hm, R.drawable.ic_traffic_ct };
		for (int i = 0; i < 3; i++) {
			View row = broadcasts.getAdapter().getView(broadcasts.getHeaderViewsCount() + i, null, broadcasts);
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.imgstatus).getBackground()).getCreatedFromResId());
		}
	}
}
