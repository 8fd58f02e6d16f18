/*
 * Sends the boot-completed broadcast and checks the keys the app writes into the audio-parameter
 * store from the SRSConfig preferences. Saved values win over the store. A switch with nothing
 * saved keeps the device's value, and an empty preset becomes 0. A slide with nothing saved takes
 * its _udef default from the store, or 0.0 when there is none. The on/off keys come back as true
 * or false rather than 1 or 0.
 */
package com.MellaRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SRSConfigReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager hal = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertHal(String... params) {
		for (String param : params) {
			// The key is the text before the first '=', so each expected piece is compared with
			// the store's whole key=value answer.
			assertEquals(param, hal.getParameters(param.substring(0, param.indexOf('='))));
		}
	}

	@Test
	public void bootWritesTheSavedSettingsBack() {
		app.getSharedPreferences("SRSConfig", 0).edit().putBoolean("UseSoundEnh", false).putInt("UsePreset", 2)
				.putFloat("UseDeepSlide_music", 0.3f).putFloat("UseHighSlide_Hphones_movie", 0.8f).commit();
		hal.setParameters("srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=0;srs_cfg:vol_int_enable=1;"
				+ "srs_mus_int:wowhd_trubass_slide_udef=0.1;srs_mov_int:wowhd_trubass_slide_udef=0.45");

		boot();
		// The saved UseSoundEnh false replaces the device's 1; UseVolBoost was never saved, so the
		// device's 1 comes back as true.
		assertHal("srs_cfg:trumedia_enable=false", "srs_cfg:vol_int_enable=true", "srs_cfg:trumedia_preset=2",
				"srs_mus_int:wowhd_trubass_slide=0.3", "srs_mov_ext:cshp_definition_slide=0.8",
				"srs_mov_int:wowhd_trubass_slide=0.45", "srs_pod_ext:wowhd_definition_slide=0.0");
	}

	@Test
	public void withNothingSavedBootKeepsTheDeviceValuesAndDefaults() {
		hal.setParameters("srs_cfg:trumedia_enable=0;srs_cfg:trumedia_preset=;srs_cfg:vol_int_enable=1;"
				+ "srs_pod_ext:wowhd_trubass_slide_udef=0.35;srs_mus_ext:wowhd_definition_slide_udef=0.65");
		app.getApplicationInfo().targetSdkVersion = 24; // from 24 on, a world-readable file is refused

		boot();
		assertHal("srs_cfg:trumedia_enable=false", "srs_cfg:vol_int_enable=true", "srs_cfg:trumedia_preset=0",
				"srs_pod_ext:wowhd_trubass_slide=0.35", "srs_mus_ext:wowhd_definition_slide=0.65");
	}

	@Test
	public void otherIntentsAreIgnored() {
		new SRSConfigReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		new SRSConfigReceiver().onReceive(app, new Intent());
		// Neither a screen-on intent nor one with no action writes anything, so the key stays
		// unset and the store answers an empty string.
		assertEquals("", hal.getParameters("srs_cfg:trumedia_enable"));
	}
}
