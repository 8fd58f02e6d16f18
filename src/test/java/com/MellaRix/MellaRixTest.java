/*
 * Starts the main screen under Robolectric over a seeded audio-parameter store, then checks how it
 * maps those parameters onto its widgets and writes user actions back. Each test seeds keys
 * through AudioManager.setParameters before the screen is built, because the screen reads them
 * while starting. It then acts through clicks, knob drags, headset broadcasts or menu items and
 * reads the store back as key=value strings. A knob's range of 15 to 190 becomes a slide of 0 to 1
 * by (progress − 15) / 175. The key a knob writes depends on the chosen preset and on whether a
 * headset is plugged in, and leaving the screen saves its state to the SRSConfig preferences.
 */
package com.MellaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MellaRixTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager hal = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Kept so that the last test can take the screen on through pause, stop and destroy.
	 */
	private ActivityController<MellaRix> controller;

	/** Seeds the device's parameters, then starts the screen as Android does and draws it. */
	private MellaRix open(String params) {
		hal.setParameters(params);
		controller = Robolectric.buildActivity(MellaRix.class).setup();
		MellaRix screen = controller.get();
		screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		return screen;
	}

	private String hal(String key) {
		// The store answers "key=value", or an empty string for a key never set, so each assertion
		// compares a whole piece.
		return hal.getParameters(key);
	}

	private CompoundButton power(MellaRix screen) {
		// The power switch is not in the layout; it is the action bar's custom view.
		return (CompoundButton) screen.getActionBar().getCustomView();
	}

	private <T extends View> T view(MellaRix screen, int id) {
		return screen.findViewById(id);
	}

	/** Presses the knob at (x, y) of its 100dp square, drags to (toX, toY) and lifts there. */
	static void drag(View knob, float x, float y, float toX, float toY) {
		// Coordinates are local to the knob, since the events go straight to the view rather than
		// through the window.
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private void plugHeadset(int state) {
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// The broadcast is queued on the main looper; idling the looper delivers it to the screen
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openingTheScreenShowsTheDeviceSettings() {
		MellaRix screen = open("srs_cfg:ip_list=geq,wowhdx;srs_processing_tags=gaming;srs_cfg:trumedia_skip=1;"
				+ "srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=1;srs_cfg:vol_int_enable=1;"
				+ "srs_mov_int:wowhd_trubass_slide=0.2;srs_mov_int:wowhd_definition_slide=0.8");

		// geq and wowhdx in the ip list, the gaming tag and trumedia_enable=1 set the four flags.
		// Preset 1 checks the movie radio and, with no headset, loads the mov_int slides 0.2 and
		// 0.8.
		assertTrue(screen.SupportGEQ && screen.HDPackage && screen.DoGaming && screen.GlobalOnOff);
		assertEquals("Audio enhancement", screen.getActionBar().getTitle());
		assertTrue(power(screen).isChecked());
		assertTrue(view(screen, R.id.circle_bar_low_pitch).isEnabled());
		assertTrue(((CompoundButton) view(screen, R.id.btn_radio_movie)).isChecked());
		assertFalse(((CompoundButton) view(screen, R.id.btn_radio_music)).isChecked());
		assertTrue(((CompoundButton) view(screen, R.id.volumswitch)).isChecked());
		assertEquals(0.2f, screen.UseDeepSlide, 0);
		assertEquals(0.8f, screen.UseHighSlide, 0);
	}

	@Test
	public void aSavedBoostChoiceOverridesTheDevice() {
		// The saved false wins over the device's vol_int_enable=1 when the screen opens.
		app.getSharedPreferences("SRSConfig", 0).edit().putBoolean("UseVolBoost", false).commit();
		MellaRix screen = open("srs_cfg:vol_int_enable=1");

		assertFalse(((CompoundButton) view(screen, R.id.volumswitch)).isChecked());
	}

	@Test
	public void thePowerSwitchTurnsEnhancementOnAndOff() {
		MellaRix screen = open("srs_cfg:trumedia_enable=0");
		assertFalse(view(screen, R.id.circle_bar_high_pitch).isEnabled());

		power(screen).performClick();
		assertEquals("srs_cfg:trumedia_enable=1", hal("srs_cfg:trumedia_enable"));
		// Turning power on enables each of these views; turning it off disables them again, as the
		// two checks below sample.
		for (int id : new int[] {R.id.circle_bar_low_pitch, R.id.circle_bar_high_pitch, R.id.txt_low_pitch,
				R.id.txt_high_pitch, R.id.hence_vol, R.id.txtRadio, R.id.btn_radio_music, R.id.btn_radio_podcast}) {
			assertTrue(view(screen, id).isEnabled());
		}

		power(screen).performClick();
		assertEquals("srs_cfg:trumedia_enable=0", hal("srs_cfg:trumedia_enable"));
		assertFalse(view(screen, R.id.circle_bar_low_pitch).isEnabled());
		assertFalse(view(screen, R.id.btn_radio_movie).isEnabled());
	}

	/** Drags the knob from 90 to 180 degrees (progress 131), then taps its min and max buttons. */
	private void turnKnobAndTapButtons(int knob, int min, int max, String key) {
		MellaRix screen = open("srs_cfg:trumedia_enable=1;" + key + "=0.5");
		drag(view(screen, knob), 25, 25, 75, 25);
		// Dragging from 90 to 180 degrees gives 131, so the slide is (131 − 15) / 175 = 116 / 175,
		// written as Java prints that float.
		assertEquals(key + "=" + (131 - 15.0f) / 175.0f, hal(key));

		view(screen, min).performClick();
		assertEquals(key + "=0.0", hal(key));
		view(screen, max).performClick();
		assertEquals(key + "=1.0", hal(key));

		// With power off, neither the min button nor a drag changes the key, which stays at 1.0.
		power(screen).performClick();
		view(screen, min).performClick();
		drag(view(screen, knob), 25, 25, 75, 25);
		assertEquals(key + "=1.0", hal(key));
	}

	@Test
	public void theBassKnobAndButtonsSetTheBassSlide() {
		// No preset is seeded, so the screen uses the music keys, srs_mus_int, and the bass knob
		// writes the trubass slide.
		turnKnobAndTapButtons(R.id.circle_bar_low_pitch, R.id.minLowPitch, R.id.maxLowPitch, "srs_mus_int:wowhd_trubass_slide");
	}

	@Test
	public void theTrebleKnobAndButtonsSetTheTrebleSlide() {
		turnKnobAndTapButtons(R.id.circle_bar_high_pitch, R.id.minHighPitch, R.id.maxHighPitch, "srs_mus_int:wowhd_definition_slide");
	}

	@Test
	public void theSlideIsClampedToZeroAndOne() throws Exception {
		MellaRix screen = open("srs_cfg:trumedia_enable=1");
		CircleProgressbar knob = view(screen, R.id.circle_bar_low_pitch);
		// The screen's own listener is taken from the knob by reflection, so that it can be fed
		// progress values that the knob's 15 to 190 range never produces.
		java.lang.reflect.Field field = CircleProgressbar.class.getDeclaredField("mCircleBarListener");
		field.setAccessible(true);
		CircleProgressbar.OnCircleBarChangeListener listener = (CircleProgressbar.OnCircleBarChangeListener) field.get(knob);

		// 5 gives (5 − 15) / 175, below zero, clamped to 0.0; 300 below gives 285 / 175, above
		// one, clamped to 1.0.
		listener.onProgressChanged(knob, 5, true);
		assertEquals("srs_mus_int:wowhd_trubass_slide=0.0", hal("srs_mus_int:wowhd_trubass_slide"));
		listener.onProgressChanged(knob, 300, true);
		assertEquals("srs_mus_int:wowhd_trubass_slide=1.0", hal("srs_mus_int:wowhd_trubass_slide"));
	}

	@Test
	public void theBoostSwitchTurnsVolumeBoostOnAndOff() {
		MellaRix screen = open("srs_cfg:trumedia_enable=1;srs_cfg:vol_int_enable=0");
		CompoundButton boost = view(screen, R.id.volumswitch);

		boost.performClick();
		assertEquals("srs_cfg:vol_int_enable=1", hal("srs_cfg:vol_int_enable"));
		boost.performClick();
		assertEquals("srs_cfg:vol_int_enable=0", hal("srs_cfg:vol_int_enable"));
	}

	@Test
	public void theBoostSwitchIsLockedWithHeadphonesOrWhileSkippedAndOff() {
		// With skip set and power off, the boost switch shows the device's on value but cannot be
		// changed.
		MellaRix screen = open("srs_cfg:trumedia_skip=1;srs_cfg:trumedia_enable=0;srs_cfg:vol_int_enable=1");
		CompoundButton boost = view(screen, R.id.volumswitch);
		assertTrue(boost.isChecked());
		assertFalse(boost.isEnabled());

		power(screen).performClick();
		assertTrue(boost.isEnabled());

		// Plugging a headset in unchecks and locks the switch and writes 0 to the device;
		// unplugging restores the checked, enabled state.
		plugHeadset(1);
		assertFalse(boost.isChecked());
		assertFalse(boost.isEnabled());
		assertEquals("srs_cfg:vol_int_enable=0", hal("srs_cfg:vol_int_enable"));

		plugHeadset(0);
		assertTrue(boost.isChecked());
		assertTrue(boost.isEnabled());
	}

	@Test
	public void thePresetRadiosPickThePresetAndItsSlides() {
		MellaRix screen = open("srs_cfg:trumedia_enable=1;srs_mus_int:wowhd_trubass_slide=0.1;"
				+ "srs_mov_int:wowhd_trubass_slide=0.4;srs_mov_int:wowhd_definition_slide=0.6;"
				+ "srs_pod_int:wowhd_definition_slide=0.9");

		// Each radio writes its preset number (music 0, movie 1, podcast 2) and loads that
		// preset's internal slides into the two knobs.
		view(screen, R.id.btn_radio_movie).performClick();
		assertEquals("srs_cfg:trumedia_preset=1", hal("srs_cfg:trumedia_preset"));
		assertEquals(0.4f, screen.UseDeepSlide, 0);
		assertEquals(0.6f, screen.UseHighSlide, 0);

		// The podcast bass key is missing: the knob keeps the movie value.
		view(screen, R.id.btn_radio_podcast).performClick();
		assertEquals("srs_cfg:trumedia_preset=2", hal("srs_cfg:trumedia_preset"));
		assertEquals(0.4f, screen.UseDeepSlide, 0);
		assertEquals(0.9f, screen.UseHighSlide, 0);

		view(screen, R.id.btn_radio_music).performClick();
		assertEquals("srs_cfg:trumedia_preset=0", hal("srs_cfg:trumedia_preset"));
		assertEquals(0.1f, screen.UseDeepSlide, 0);

		// Once power is off the radios are disabled, and a click leaves the preset at 0.
		power(screen).performClick();
		assertFalse(view(screen, R.id.btn_radio_movie).isEnabled());
		view(screen, R.id.btn_radio_movie).performClick();
		assertEquals("srs_cfg:trumedia_preset=0", hal("srs_cfg:trumedia_preset"));
	}

	@Test
	public void anUnknownPresetUsesThePodcastSlidesAndAnEmptyOneIsPassedOver() {
		// A preset number with no radio, here 7, loads the pod_int slides but checks no radio; an
		// empty value counts as preset 0 and loads mus_int.
		MellaRix screen = open("srs_cfg:trumedia_preset=7;srs_pod_int:wowhd_trubass_slide=0.3");
		assertEquals(0.3f, screen.UseDeepSlide, 0);
		assertFalse(((CompoundButton) view(screen, R.id.btn_radio_podcast)).isChecked());

		screen = open("srs_cfg:trumedia_preset=;srs_mus_int:wowhd_trubass_slide=0.6");
		assertEquals(0, screen.UsePreset);
		assertEquals(0.6f, screen.UseDeepSlide, 0);
	}

	@Test
	public void theHeadsetMovesTheKnobsToTheHeadphoneKeys() {
		MellaRix screen = open("srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=1;"
				+ "srs_mov_int:wowhd_trubass_slide=0.2;srs_mov_ext:cshp_trubass_slide=0.7;"
				+ "srs_pod_ext:wowhd_definition_slide=0.5");
		// Clearing the preset key shows that plugging a headset in writes the screen's preset, 1,
		// back to the store.
		hal.setParameters("srs_cfg:trumedia_preset=");

		// With a headset, the movie preset reads and writes srs_mov_ext:cshp keys and the podcast
		// preset srs_pod_ext:wowhd keys; after unplugging, the knobs write the _int keys again.
		plugHeadset(1);
		assertEquals("srs_cfg:trumedia_preset=1", hal("srs_cfg:trumedia_preset"));
		assertEquals(0.7f, screen.UseDeepSlide, 0);
		view(screen, R.id.maxHighPitch).performClick();
		assertEquals("srs_mov_ext:cshp_definition_slide=1.0", hal("srs_mov_ext:cshp_definition_slide"));

		view(screen, R.id.btn_radio_podcast).performClick();
		assertEquals(0.5f, screen.UseHighSlide, 0);

		plugHeadset(0);
		view(screen, R.id.minLowPitch).performClick();
		assertEquals("srs_pod_int:wowhd_trubass_slide=0.0", hal("srs_pod_int:wowhd_trubass_slide"));
	}

	@Test
	public void resetDefaultsCopiesEachDefaultOntoItsSlide() {
		MellaRix screen = open("srs_cfg:trumedia_enable=1;srs_mus_int:wowhd_trubass_slide=0.9;"
				+ "srs_mus_int:wowhd_trubass_slide_udef=0.25;srs_mov_ext:cshp_definition_slide_udef=0.75;"
				+ "srs_pod_int:wowhd_definition_slide=0.6");

		// Menu item 0 copies each key's _udef value onto that key; a key with no _udef, like the
		// pod_int treble here, keeps its value. The music bass knob follows to 0.25.
		shadowOf(screen).getOptionsMenu().performIdentifierAction(0, 0);
		assertEquals("srs_mus_int:wowhd_trubass_slide=0.25", hal("srs_mus_int:wowhd_trubass_slide"));
		assertEquals("srs_mov_ext:cshp_definition_slide=0.75", hal("srs_mov_ext:cshp_definition_slide"));
		assertEquals("srs_pod_int:wowhd_definition_slide=0.6", hal("srs_pod_int:wowhd_definition_slide"));
		assertEquals(0.25f, screen.UseDeepSlide, 0);
	}

	@Test
	public void theUpButtonClosesTheScreen() {
		MellaRix screen = open("");
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingTheScreenSavesTheSettings() {
		// Pairs of a store key part and a preference name suffix, one for each preset and headset
		// state. Pair i gets bass 0.(i+1) and treble 0.(i+2), so the last pair, i = 10, gets 0.11
		// and 0.12.
		String[] keys = {"mus_int:wowhd", "music", "mov_int:wowhd", "movie", "pod_int:wowhd", "news",
				"mus_ext:wowhd", "Hphones_music", "mov_ext:cshp", "Hphones_movie", "pod_ext:wowhd", "Hphones_news"};
		StringBuilder params = new StringBuilder("srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=2;srs_cfg:vol_int_enable=1");
		for (int i = 0; i < keys.length; i += 2) {
			params.append(";srs_").append(keys[i]).append("_trubass_slide=0.").append(i + 1)
					.append(";srs_").append(keys[i]).append("_definition_slide=0.").append(i + 2);
		}
		app.getApplicationInfo().targetSdkVersion = 24; // from 24 on, a world-readable file is refused
		open(params.toString());
		// The settings are checked only after the full pause, stop and destroy sequence has run.
		controller.pause().stop().destroy();

		SharedPreferences saved = app.getSharedPreferences("SRSConfig", 0);
		assertTrue(saved.getBoolean("UseSoundEnh", false));
		assertTrue(saved.getBoolean("UseVolBoost", false));
		assertEquals(2, saved.getInt("UsePreset", 0));
		for (int i = 0; i < keys.length; i += 2) {
			// Each slide is saved as UseDeepSlide_ or UseHighSlide_ plus the suffix; -1 is a
			// default that no seeded value equals.
			assertEquals(Float.parseFloat("0." + (i + 1)), saved.getFloat("UseDeepSlide_" + keys[i + 1], -1), 0);
			assertEquals(Float.parseFloat("0." + (i + 2)), saved.getFloat("UseHighSlide_" + keys[i + 1], -1), 0);
		}
	}
}
