/*
 * Drives the bass knob of a freshly started screen by sending touch events straight to the view,
 * and records each listener callback as text in heard. A progress change is written as its number,
 * with '?' added when it is not marked fromUser. The expected values fit a 270-degree arc from 15
 * to 190 with its gap at the bottom: 15 + 175 × angle / 270, cut to a whole number, gives 73 at
 * 90°, 131 at 180° and 190 at 270°.
 */
package com.MellaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bass knob of the running screen, 100dp square: centre (50, 50), 90 degrees up-left, 270 down-right. */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressbarTest {
	private CircleProgressbar knob;
	private final List<String> heard = new ArrayList<>();
	private final CircleProgressbar.OnCircleBarChangeListener listener = new CircleProgressbar.OnCircleBarChangeListener() {
		public void onProgressChanged(CircleProgressbar bar, int progress, boolean fromUser) {
			heard.add(progress + (fromUser ? "" : "?"));
		}

		public void onStartTrackingTouch(CircleProgressbar bar) {
			heard.add("start");
		}

		public void onStopTrackingTouch(CircleProgressbar bar) {
			heard.add("stop");
		}
	};

	@Before
	public void showTheKnob() {
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setParameters("srs_cfg:trumedia_enable=1");
		knob = Robolectric.buildActivity(MellaRix.class).setup().get().findViewById(R.id.circle_bar_low_pitch);
		// At Robolectric's default density a dp is one pixel, so this bitmap covers the whole 100
		// by 100 square.
		knob.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The listener is attached after setup and drawing, so heard holds only what the tests'
		// own touches cause.
		knob.setCircleBarListener(listener);
	}

	private boolean touch(int action, float x, float y) {
		return knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void aDragMapsItsAngleOntoTheRangeBetweenStartAndStop() {
		assertTrue(touch(MotionEvent.ACTION_DOWN, 25, 25));
		touch(MotionEvent.ACTION_MOVE, 75, 25);
		touch(MotionEvent.ACTION_UP, 75, 75);
		assertEquals(List.of("start", "73", "131", "190", "stop"), heard);
	}

	@Test
	public void aKnobMadeInCodeTakesTheDefaultRangeAndOneFromATagTakesItsOwn() {
		AttributeSet tag = Robolectric.buildAttributeSet().setIdAttribute("@id/circle_bar_high_pitch")
				.addAttribute(android.R.attr.layout_width, "100dp").addAttribute(android.R.attr.layout_height, "100dp")
				.addAttribute(R.attr.minProgress, "10").addAttribute(R.attr.maxProgress, "100")
				.addAttribute(R.attr.progress, "20").build();
		Context screen = knob.getContext();
		for (CircleProgressbar made : List.of(new CircleProgressbar(screen), new CircleProgressbar(screen, tag))) {
			knob = made;
			knob.setCircleBarListener(listener);
			// A view made in code has no size until it is laid out; this gives it the same square
			// as the layout's knob.
			knob.layout(0, 0, 100, 100);
			knob.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
			touch(MotionEvent.ACTION_DOWN, 25, 25);
		}
		// No UP is sent, so neither knob reports stop; the tag's range gives 10 + 90 × 90 / 270 =
		// 40.
		assertEquals(List.of("start", "73", "start", "40"), heard);
	}

	@Test
	public void liftingInTheGapBelowSnapsToTheNearerEnd() {
		touch(MotionEvent.ACTION_DOWN, 25, 25);
		// (55, 90) lies in the gap just right of the centre line, nearer the 270-degree end, so it
		// snaps to 190; (45, 90) lies left of it and snaps to 15.
		touch(MotionEvent.ACTION_UP, 55, 90);
		touch(MotionEvent.ACTION_DOWN, 25, 25);
		touch(MotionEvent.ACTION_UP, 45, 90);
		assertEquals(List.of("start", "73", "190", "stop", "start", "73", "15", "stop"), heard);
	}

	@Test
	public void movingThroughTheGapKeepsTheLastProgress() {
		touch(MotionEvent.ACTION_DOWN, 25, 25);
		touch(MotionEvent.ACTION_MOVE, 55, 90);
		assertEquals(List.of("start", "73", "73"), heard);
	}

	@Test
	public void cancelRestoresTheProgressFromBeforeThePress() {
		touch(MotionEvent.ACTION_DOWN, 75, 25);
		touch(MotionEvent.ACTION_UP, 75, 25);
		heard.clear();
		touch(MotionEvent.ACTION_DOWN, 25, 25);
		touch(MotionEvent.ACTION_CANCEL, 25, 25);
		// The first press and lift leave 131; after the cancel the knob reports 131 again, the
		// value it held before the second press.
		assertEquals(List.of("start", "73", "131", "stop"), heard);
	}

	@Test
	public void pressesOutsideTheCircleOrTheArcOrWhileDisabledAreRefused() {
		// (2, 2) is a corner outside the circle and (55, 90) lies in the gap; no refused press
		// reaches the listener.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 2));
		assertFalse(touch(MotionEvent.ACTION_DOWN, 55, 90));
		knob.setEnabled(false);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 25, 25));
		assertEquals(List.of(), heard);
	}
}
