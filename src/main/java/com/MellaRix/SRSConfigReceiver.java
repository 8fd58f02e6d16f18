/*
 * On boot completion, reads the current effect settings from the audio system through
 * AudioManager.getParameters, keeps them in instance fields, then writes the saved user settings
 * back with setParameters. The pulls run first because SetParams uses the pulled values as the
 * fallback for any key missing from the "SRSConfig" preferences.
 */
package com.MellaRix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

public class SRSConfigReceiver extends BroadcastReceiver {

	/**
	 * Same string as Intent.ACTION_BOOT_COMPLETED; only this action triggers the work below.
	 */
	String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Filled by UIPull and used by SetParams as defaults; they stay false if the audio system does
	 * not report the matching key.
	 */
	boolean UseSoundEnh,UseVolBoost;
	/**
	 * Stays 0 unless UIPull parses a preset from the audio system.
	 */
	int UsePreset;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MellaRix","BOOT_COMPLETED-----onReceive");
        // The null and empty checks stop getAction from being called on a null intent and skip
        // broadcasts that carry no action.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if(BOOT_COMPLETED.equals(action) )
            {
	        	// Order matters: UIPull and DefSlidePull must fill the fields before SetParams
	        	// reads them as defaults.
	        	UIPull(context);
	        	DefSlidePull(context);
                SetParams(context);
            }
        }
    }
	
	/**
	 * For each setting, takes the stored preference if one exists, otherwise the pulled field, and
	 * sends it as one "key=value" string. Booleans concatenate as words, so a true DTSOn sends
	 * "srs_cfg:trumedia_enable=true". A float such as 0.5f is sent as "0.5".
	 */
	private void SetParams(Context context)
	{
		AudioManager AudioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	SharedPreferences preferences=context.getSharedPreferences("SRSConfig", Context.MODE_PRIVATE);       	
    	boolean DTSOn = preferences.getBoolean("UseSoundEnh",UseSoundEnh);
    	AudioMan.setParameters("srs_cfg:trumedia_enable="+DTSOn);
    	boolean VolBoost = preferences.getBoolean("UseVolBoost",UseVolBoost);
    	AudioMan.setParameters("srs_cfg:vol_int_enable="+VolBoost);      
    	int Preset = preferences.getInt("UsePreset" , UsePreset );
    	AudioMan.setParameters("srs_cfg:trumedia_preset="+Preset); 
    	
    	// Six profiles with two sliders each follow. Preference names map "news" to the pod keys
    	// and "Hphones" to the ext keys.
    	float UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_music", musIntTrubassSlide);
    	AudioMan.setParameters("srs_mus_int:wowhd_trubass_slide="+UseDeepSlidetemp);
    	float UseHighSlidetemp=preferences.getFloat("UseHighSlide_music", musIntTrebleSlide);
    	AudioMan.setParameters("srs_mus_int:wowhd_definition_slide="+UseHighSlidetemp);
    	
    	UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_movie", movIntTrubassSlide);
    	AudioMan.setParameters("srs_mov_int:wowhd_trubass_slide="+UseDeepSlidetemp);
    	UseHighSlidetemp=preferences.getFloat("UseHighSlide_movie", movIntTrebleSlide);
    	AudioMan.setParameters("srs_mov_int:wowhd_definition_slide="+UseHighSlidetemp);
    	
    	UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_news", podIntTrubassSlide);
    	AudioMan.setParameters("srs_pod_int:wowhd_trubass_slide="+UseDeepSlidetemp);
    	UseHighSlidetemp=preferences.getFloat("UseHighSlide_news", podIntTrebleSlide);
    	AudioMan.setParameters("srs_pod_int:wowhd_definition_slide="+UseHighSlidetemp);
    	
    	UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_Hphones_music", musExtTrubassSlide);
    	AudioMan.setParameters("srs_mus_ext:wowhd_trubass_slide="+UseDeepSlidetemp);
    	UseHighSlidetemp=preferences.getFloat("UseHighSlide_Hphones_music", musExtTrebleSlide);
    	AudioMan.setParameters("srs_mus_ext:wowhd_definition_slide="+UseHighSlidetemp);
    	
    	UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_Hphones_movie", movExtTrubassSlide);
    	// The headphone movie profile uses the cshp prefix, not wowhd, matching the key
    	// DefSlidePull reads for it.
    	AudioMan.setParameters("srs_mov_ext:cshp_trubass_slide="+UseDeepSlidetemp);
    	UseHighSlidetemp=preferences.getFloat("UseHighSlide_Hphones_movie", movExtTrebleSlide);
    	AudioMan.setParameters("srs_mov_ext:cshp_definition_slide="+UseHighSlidetemp);
    	
    	UseDeepSlidetemp=preferences.getFloat("UseDeepSlide_Hphones_news", podExtTrubassSlide);
    	AudioMan.setParameters("srs_pod_ext:wowhd_trubass_slide="+UseDeepSlidetemp);
    	UseHighSlidetemp=preferences.getFloat("UseHighSlide_Hphones_news", podExtTrebleSlide);
    	AudioMan.setParameters("srs_pod_ext:wowhd_definition_slide="+UseHighSlidetemp);
	}
	
	/**
	 * Queries four keys in one ';'-joined request and parses the "key=value" pairs in the reply.
	 * vol_ext_enable is requested, but no branch handles it, so its value is dropped.
	 */
	private void UIPull(Context context)
	{
		AudioManager AudioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String tparamQuery="srs_cfg:trumedia_enable;srs_cfg:trumedia_preset;srs_cfg:vol_int_enable;srs_cfg:vol_ext_enable";
		String[] inKeys=AudioMan.getParameters(tparamQuery).split(";");
		for (int i = 0; i < inKeys.length; i++) {
			String[] inParam=inKeys[i].split("=");				
			// Pairs with no '=' are skipped, so keys the audio system leaves unanswered keep their
			// previous field values.
			if (inParam.length>=2) {
				if (inParam[0].equals("srs_cfg:trumedia_enable")) {					
					// Any value not starting with "0" counts as enabled: "1" gives true and "0"
					// gives false.
					UseSoundEnh=!inParam[1].startsWith("0");
					Log.d("MellaRix","UIPull_UseSoundEnh"+UseSoundEnh);
				}
				if (inParam[0].equals("srs_cfg:trumedia_preset")) {					
					// parseInt needs a plain integer; any other text throws NumberFormatException
					// out of onReceive.
					UsePreset=Integer.parseInt(inParam[1]);
					Log.d("MellaRix","UIPull_UsePreset"+UsePreset);
				}
				if (inParam[0].equals("srs_cfg:vol_int_enable")) {					
					UseVolBoost=!inParam[1].startsWith("0");
					Log.d("MellaRix","UIPull_UseVolBoost"+UseVolBoost);
				}	
			}
		}
	}
	
		/**
		 * Per-profile bass and treble slider defaults. They stay 0.0 until DefSlidePull sets them
		 * and serve as SetParams fallbacks.
		 */
		float 
		musIntTrubassSlide,
		movIntTrubassSlide,
		podIntTrubassSlide,
		musExtTrubassSlide,
		movExtTrubassSlide,
		podExtTrubassSlide,
		musIntTrebleSlide,
		movIntTrebleSlide,
		podIntTrebleSlide,
		musExtTrebleSlide,
		movExtTrebleSlide,
		podExtTrebleSlide;
		
		/**
		 * Reads the twelve "_udef" slider values in one request and stores each parsed float in
		 * its field. For example, "srs_mus_int:wowhd_trubass_slide_udef=0.3" sets
		 * musIntTrubassSlide to 0.3.
		 */
		private void DefSlidePull(Context context)
		{
			// Both lists end with ';', so joining them gives one clean ';'-separated query of
			// twelve keys.
			String 
					tBassResets="srs_mus_int:wowhd_trubass_slide_udef;"
				+"srs_mov_int:wowhd_trubass_slide_udef;"
				+"srs_pod_int:wowhd_trubass_slide_udef;"
				+"srs_mus_ext:wowhd_trubass_slide_udef;"
				+"srs_mov_ext:cshp_trubass_slide_udef;"
				+"srs_pod_ext:wowhd_trubass_slide_udef;",
					tTrebleResets="srs_mus_int:wowhd_definition_slide_udef;"
				+"srs_mov_int:wowhd_definition_slide_udef;"
				+"srs_pod_int:wowhd_definition_slide_udef;"
				+"srs_mus_ext:wowhd_definition_slide_udef;"
				+"srs_mov_ext:cshp_definition_slide_udef;"
				+"srs_pod_ext:wowhd_definition_slide_udef;";
			
			AudioManager AudioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			String[] inKeys=(AudioMan.getParameters(tBassResets+tTrebleResets)).split(";");
			for (int i = 0; i < inKeys.length; i++) {
				// Only parts 0 and 1 are used, so any text after a second '=' is ignored.
				String[] inParam=inKeys[i].split("=");				
				if (inParam.length>=2) {
					if (inParam[0].equals("srs_mus_int:wowhd_trubass_slide_udef")) {					
						musIntTrubassSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mov_int:wowhd_trubass_slide_udef")) {					
						movIntTrubassSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_pod_int:wowhd_trubass_slide_udef")) {					
						podIntTrubassSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mus_ext:wowhd_trubass_slide_udef")) {					
						musExtTrubassSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mov_ext:cshp_trubass_slide_udef")) {					
						movExtTrubassSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_pod_ext:wowhd_trubass_slide_udef")) {					
						podExtTrubassSlide=Float.parseFloat(inParam[1]);
					}
					
					
					if (inParam[0].equals("srs_mus_int:wowhd_definition_slide_udef")) {					
						musIntTrebleSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mov_int:wowhd_definition_slide_udef")) {					
						movIntTrebleSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_pod_int:wowhd_definition_slide_udef")) {					
						podIntTrebleSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mus_ext:wowhd_definition_slide_udef")) {					
						musExtTrebleSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_mov_ext:cshp_definition_slide_udef")) {					
						movExtTrebleSlide=Float.parseFloat(inParam[1]);
					}
					if (inParam[0].equals("srs_pod_ext:wowhd_definition_slide_udef")) {					
						podExtTrebleSlide=Float.parseFloat(inParam[1]);
					}
				}
			}
		}

}
