/*
 * Hosts a screen that reads and writes audio-effect settings through AudioManager string
 * parameters, and shows them with a power switch, two circular bass and treble sliders, a
 * volume-boost switch and three preset radio buttons. On create and on each resume, UIPull reads
 * the driver's enable flag, preset and boost state, and SliderPull picks the slider keys for the
 * current output and preset. UISet then pushes all of that state into the views. User actions
 * change the fields, send new parameter values, and call UISet again to redraw. A headset-plug
 * broadcast switches between speaker and headphone keys, and on destroy the current values are
 * saved to private preferences.
 */
package com.MellaRix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import nubia.widget.NubiaSwitch;

public class MellaRix extends Activity {
	private static String TAG = "MellaRix";
	LinearLayout ViewMain;
	private ActionBar dtsActionbar;
	private NubiaSwitch powerSwitch;

	//Low Pitch
	TextView txtLowPitch;
	CircleProgressbar circleBarLowPitch;
	ImageView imgMinVolLowPitch;
	ImageView imgMaxVolLowPitch;

	// High Pitch
	TextView txtHighPitch;
	CircleProgressbar circleBarHighPitch;
	ImageView imgMinVolHighPitch;
	ImageView imgMaxVolHighPitch;

	//FullSrs volume
	TextView txtHenceVol;
	NubiaSwitch  volumSwitch;

	//Music
	TextView txtRadio;
	RadioGroup radioGroup;
	RadioButton radioNews;
	RadioButton radioMusic;
	RadioButton radioMovie;

	//Settings
	boolean UseHeadphones = false;
	/**
	 * Volume boost applies only to the speaker path; with headphones it is never shown as on, and
	 * the driver is told it is off.
	 */
	boolean UseVolBoost;
	boolean UseSoundEnh;
	boolean DoGaming = false;
	/**
	 * Both slide values are kept in the 0..1 range that the driver uses; the bars show them as
	 * progress 15..190 through value * 175 + 15.
	 */
	float UseDeepSlide;
	float UseHighSlide;
	/**
	 * 0, 1 and 2 match the music, movie and podcast radio buttons; SliderPull treats any value
	 * other than 0 or 1 as podcast.
	 */
	int UsePreset;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	//Events
	public static final int EVENT_HEADSET_PLUG_STATE_CHANGED = 1;
	/**
	 * Receives headset-plug messages from HeadsetCB so that the field updates and redraws run on
	 * the thread that owns the views.
	 */
	Handler HeadsetHandler;
	BroadcastReceiver HeadsetCB;

	//Support Checking
	boolean SupportGEQ;
	/**
	 * Full parameter keys that the two sliders read and write, reassigned by SliderPull whenever
	 * the output or preset changes.
	 */
	String DeepSlideParam;
	String HighSlideParam;
	boolean HDPackage;
	/**
	 * Set from the driver's skip flag; when true and enhancement is off, UISet disables the boost
	 * switch on the speaker path.
	 */
	boolean GlobalOnOff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dtsActionbar = getActionBar();
		powerSwitch = new NubiaSwitch(this);
		powerSwitch.setPaddingRelative(0, 0, 0, 0);

		if (dtsActionbar != null) {
			dtsActionbar.setTitle(R.string.srs_title);
			dtsActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			dtsActionbar.setCustomView(powerSwitch, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));
			dtsActionbar.setDisplayHomeAsUpEnabled(true);
			dtsActionbar.setDisplayUseLogoEnabled(false);
		}

		//defaults
		GlobalOnOff = false;
		HDPackage = false;
		SupportGEQ = false;
		UseSoundEnh = false;
		UsePreset = 0;
		UseVolBoost = false;

		Configuration tConf = getResources().getConfiguration();
		Log.d("Conf Info", tConf.toString());
		Log.d("Conf Size", " " + tConf.screenLayout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("DispM Info", dm.toString());
		Log.d("DispM Dense", " " + dm.densityDpi);

		//query SRS library info
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The reply is a ';'-separated list of key=value pairs, and each one is split on '='
		// below.
		String inParams = AudioMan.getParameters("srs_cfg:lib_version;srs_cfg:ip_list;srs_processing_tags;srs_cfg:trumedia_skip");
		String[] inKeys = inParams.split(";");

		//parse library info
		for(int i = 0; i < inKeys.length; i++){
			String [] inParam = inKeys[i].split("=");

			//catch empty list
			if(inParam.length < 2) {
				continue;
			}

			//library version
			if(inParam[0].equals("srs_cfg:lib_version")) {
				Log.d("SRS UI - Library Version: ", inParam[1]);
			}

			//processing list
			if(inParam[0].equals("srs_cfg:ip_list")) {
				Log.d("SRS UI - IPs Located: ", inParam[1]);

				String[] inIPs = inParam[1].split(",");

				for(int j = 0; j < inIPs.length; j++){
					if(inIPs[j].equals("geq")) {
						SupportGEQ = true;
					}

					if(inIPs[j].equals("wowhdx")) {
						HDPackage = true;
					}
				}
			}

			//tag list
			if(inParam[0].equals("srs_processing_tags")) {
				Log.d("SRS UI - Tags Located: ", inParam[1]);

				String[] inIPs = inParam[1].split(",");

				for(int j = 0; j < inIPs.length; j++){
					if(inIPs[j].equals("gaming")) {
						DoGaming = true;
					}
				}
			}

			//is trumedia on or off
			if(inParam[0].equals("srs_cfg:trumedia_skip")) {
				// Any value not starting with '0' counts as on: for example "1" gives true and "0"
				// gives false.
				GlobalOnOff = !inParam[1].startsWith("0");
			}
		}

		//init controls
		UIPull();
		setContentView(R.layout.ui);
		UISpawn();

		//register headset events
		HeadsetHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVENT_HEADSET_PLUG_STATE_CHANGED: 
					// arg1 carries the broadcast's "state" extra: 0 means unplugged, and any other
					// value, including the -1 used when the extra is missing, counts as plugged.
					if(msg.arg1 == 0) {
						UseHeadphones = false;
					}
					else {
						UseHeadphones = true;
					}

					// PresetFlush comes before UISet so that the slider keys and values already
					// belong to the new output when the bars are redrawn.
					PresetFlush();
					UISet();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		HeadsetCB = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
		        {
					Message message = Message.obtain(HeadsetHandler, EVENT_HEADSET_PLUG_STATE_CHANGED, intent.getIntExtra("state", -1), 0);
		            HeadsetHandler.sendMessage(message);
		        }
			}
		};

		registerReceiver(HeadsetCB, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar simply closes this screen.
        if (item.getItemId() ==  android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Binds every view to its field and attaches the listeners. It finishes with UISet, so it must
	 * run after all fields have been pulled from the driver.
	 */
	private void UISpawn() {
		ViewMain = (LinearLayout) findViewById(R.id.MainPage);

		powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Only records the new state; UIClickSoundEnh sends it to the driver and redraws the
			// enabled state of the dependent controls.
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if(checked) {
					UseSoundEnh = true;
				}
				else {
					UseSoundEnh = false;
				}

				UIClickSoundEnh();

				Log.i(TAG, "powerSwitch.setOnCheckedChangeListener------" + checked);
			}
		});

		//Low Pitch
		txtLowPitch = (TextView) findViewById(R.id.txt_low_pitch);
		imgMinVolLowPitch = (ImageView) findViewById(R.id.minLowPitch);
		imgMaxVolLowPitch = (ImageView) findViewById(R.id.maxLowPitch);
		circleBarLowPitch = (CircleProgressbar) findViewById(R.id.circle_bar_low_pitch);
		imgMinVolLowPitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored value and the driver change only while enhancement is on, but the bar
				// below is moved to its minimum either way.
				if(UseSoundEnh) {
					UseDeepSlide = 0.0f;
					AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					AudioMan.setParameters(DeepSlideParam + "=" + UseDeepSlide + ";srs_processing_defersave");
				}

				// Progress 15 is the bottom of the bar and stands for slide value 0.
				circleBarLowPitch.setProgress(15);
			}
		});

		imgMaxVolLowPitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UseSoundEnh) {
					UseDeepSlide = 1.0f;
					AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					AudioMan.setParameters(DeepSlideParam + "=" + UseDeepSlide + ";srs_processing_defersave");
				}

				// Progress 190 is 1.0 * 175 + 15, the top of the bar.
				circleBarLowPitch.setProgress(190);
			}
		});

		circleBarLowPitch.setCircleBarListener(new CircleProgressbar.OnCircleBarChangeListener() {
			@Override
			public void onProgressChanged(CircleProgressbar circleBar, int progress, boolean fromUser) {
				if(fromUser) {
					if(UseSoundEnh) {
						// Maps progress back to 0..1 and clamps it: progress 102 gives (102 - 15)
						// / 175 ≈ 0.497, progress 5 clamps to 0, and 200 clamps to 1.
						UseDeepSlide = (progress - 15.0f) / 175.0f;
						if(UseDeepSlide < 0)
							UseDeepSlide = 0;
						if(UseDeepSlide > 1)
							UseDeepSlide = 1;

						AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						// During a drag, the parameter string carries the extra
						// processing_defersave entry; the release handler below sends the value
						// without it.
						AudioMan.setParameters(DeepSlideParam + "=" + UseDeepSlide + ";srs_processing_defersave");
					}

					// Redraws from the stored value, so the bar snaps to a step that the value can
					// express; with enhancement off, the value is unchanged and the bar jumps back
					// to where it was.
					circleBar.setProgress((int) (UseDeepSlide * 175.0f + 15.0f));
				}
			}

			@Override
			public void onStartTrackingTouch(CircleProgressbar circleBar) {}

			@Override
			public void onStopTrackingTouch(CircleProgressbar circleBar) {
				// Sent on release whatever the enhancement state, using the last stored value and
				// no defer entry.
				AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				AudioMan.setParameters(DeepSlideParam + "=" + UseDeepSlide);
			}
		});

		//High Pitch
		txtHighPitch = (TextView) findViewById(R.id.txt_high_pitch);
		imgMinVolHighPitch = (ImageView) findViewById(R.id.minHighPitch);
		imgMaxVolHighPitch = (ImageView) findViewById(R.id.maxHighPitch);
		circleBarHighPitch = (CircleProgressbar) findViewById(R.id.circle_bar_high_pitch);
		imgMinVolHighPitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UseSoundEnh) {
					UseHighSlide = 0.0f;
					AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					AudioMan.setParameters(HighSlideParam + "=" + UseHighSlide + ";srs_processing_defersave");
				}

				circleBarHighPitch.setProgress(15);
			}
		});

		imgMaxVolHighPitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(UseSoundEnh) {
					UseHighSlide = 1.0f;
					AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					AudioMan.setParameters(HighSlideParam + "=" + UseHighSlide + ";srs_processing_defersave");
				}

				circleBarHighPitch.setProgress(190);
			}
		});

		// Works the same way as the bass slider, with the same 15..190 progress mapping, but uses
		// UseHighSlide and HighSlideParam.
		circleBarHighPitch.setCircleBarListener(new CircleProgressbar.OnCircleBarChangeListener() {
			@Override
			public void onProgressChanged(CircleProgressbar circleBar, int progress, boolean fromUser) {
				if(fromUser) {
					if(UseSoundEnh) {
						UseHighSlide = (progress - 15.0f) / 175.0f;
						if(UseHighSlide < 0)
							UseHighSlide = 0;
						if(UseHighSlide > 1)
							UseHighSlide = 1;

						AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						AudioMan.setParameters(HighSlideParam + "=" + UseHighSlide + ";srs_processing_defersave");
					}

					circleBar.setProgress((int) (UseHighSlide * 175.0f + 15.0f));
				}
			}

			@Override
			public void onStartTrackingTouch(CircleProgressbar circleBar) {}

			@Override
			public void onStopTrackingTouch(CircleProgressbar circleBar) {
				AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				AudioMan.setParameters(HighSlideParam + "=" + UseHighSlide);
			}
		});

		txtHenceVol = (TextView) findViewById(R.id.hence_vol);
		volumSwitch = (NubiaSwitch) findViewById(R.id.volumswitch);
		volumSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// With headphones in, the flag is left as it was; UIClickVolBoost then sends boost
				// off and UISet shows the switch unchecked again.
				if(!UseHeadphones) {
					if(checked) {
						UseVolBoost = true;
					}
					else {
						UseVolBoost = false;
					}
				}

				UIClickVolBoost();

				Log.d(TAG, "volumswitch_checkedChange");
			}
		});

		// radio group to chose diffrent mode
		txtRadio = (TextView) findViewById(R.id.txtRadio);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		if(radioGroup != null) {
			radioNews = (RadioButton) findViewById(R.id.btn_radio_podcast);
			radioMusic = (RadioButton) findViewById(R.id.btn_radio_music);
			radioMovie = (RadioButton) findViewById(R.id.btn_radio_movie);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Reads the group's current selection, so the outcome is the same as using
					// checkedId.
					int radioId = group.getCheckedRadioButtonId();

					switch(radioId) {
					case R.id.btn_radio_music:
						UIClickMusic();
						break;
					case R.id.btn_radio_movie:
						UIClickMovie();
						break;
					case R.id.btn_radio_podcast:
						UIClickNews();
						break;
					default:
						break;
					}
				}
			});
		}

		// Brings every control in line with the state read by UIPull before the user can act on
		// it.
		UISet();
	}

	/**
	 * Pure state-to-view mapping with no driver calls. If a setChecked here changes a switch or
	 * radio button, its listener fires and calls back into this method; the second pass finds the
	 * views already matching.
	 */
	private void UISet() {
		//display current config
		powerSwitch.setChecked(UseSoundEnh);
		txtLowPitch.setEnabled(UseSoundEnh);
		circleBarLowPitch.setEnabled(UseSoundEnh);
		txtHighPitch.setEnabled(UseSoundEnh);
		circleBarHighPitch.setEnabled(UseSoundEnh);
		txtHenceVol.setEnabled(UseSoundEnh);
		txtRadio.setEnabled(UseSoundEnh);
		// Exactly one button is checked for presets 0..2; any other preset value leaves all three
		// unchecked.
		radioMusic.setChecked(UsePreset == 0);
		radioMovie.setChecked(UsePreset == 1);
		radioNews.setChecked(UsePreset == 2);
		radioMovie.setEnabled(UseSoundEnh);
		radioMusic.setEnabled(UseSoundEnh);
		radioNews.setEnabled(UseSoundEnh);

		//adjust boost button based on what output is being use

		boolean VBoff = true;
		// The switch shows on only for the speaker path with boost set: headphones give VBoff =
		// true, while speaker with UseVolBoost = true gives VBoff = false.
		if(UseHeadphones) {
			VBoff = true;
		}
		else if(UseVolBoost) {
			VBoff = false;
		}

		volumSwitch.setChecked(!VBoff);

		//can volume boost be toggled?
		if (UseHeadphones) {
			volumSwitch.setEnabled(false); // hpvol can't ve switched on or off
		}
		else {
			// On the speaker path, the switch is locked only when the global flag is on and
			// enhancement is off.
			if( GlobalOnOff && !UseSoundEnh) {
				volumSwitch.setEnabled(false);
			}
			else {
				volumSwitch.setEnabled(true);
			}
		}

		// Redraws both bars from the 0..1 values: 0.5 becomes (int) 102.5 = 102.
		circleBarLowPitch.setProgress((int) (UseDeepSlide * 175.0f + 15.0f));
		circleBarHighPitch.setProgress((int) (UseHighSlide * 175.0f + 15.0f));
	}

	/**
	 * Sends the current preset to the driver, then re-reads the slider keys and values for that
	 * preset and output. Callers follow it with UISet to show them.
	 */
	private void PresetFlush() {
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		//set preset
		AudioMan.setParameters("srs_cfg:trumedia_preset=" + UsePreset);

		//get new values
		SliderPull();
	}

	/**
	 * Fills UseSoundEnh, UsePreset and UseVolBoost from the driver, then loads the slider keys and
	 * values. Fields whose keys are missing from the reply keep their earlier values.
	 */
	private void UIPull() {
		//query SRS settings
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		String inParams = AudioMan.getParameters("srs_cfg:trumedia_enable;srs_cfg:trumedia_preset;srs_cfg:vol_int_enable;srs_cfg:vol_ext_enable");
		String[] inKeys = inParams.split(";");

		for(int i = 0; i < inKeys.length; i++){
			String [] inParam = inKeys[i].split("=");

			//catch empty list
			if(inParam.length < 2){
				continue;
			}

			//is trumedia on or off
			if(inParam[0].equals("srs_cfg:trumedia_enable")) {
				UseSoundEnh = !inParam[1].startsWith("0");
			}	

			//what preset is selected
			if(inParam[0].equals("srs_cfg:trumedia_preset")) {
				// The value must be a plain integer; anything else throws NumberFormatException
				// from here up to the caller.
				UsePreset = Integer.parseInt(inParam[1]);
			}	

			//is internal volume boost on or off
			if(inParam[0].equals("srs_cfg:vol_int_enable")) {
				UseVolBoost = !inParam[1].startsWith("0");
			}	
		}

		//grab saved UseVolBoost setting
		SharedPreferences preferences = getSharedPreferences("SRSConfig", MODE_PRIVATE);
		// A boost value stored in preferences overrides what the driver reported; the driver value
		// is used only when no such entry exists.
		UseVolBoost = preferences.getBoolean( "UseVolBoost", UseVolBoost );

		//query slider
		SliderPull();
	}

	/**
	 * Chooses among six key pairs, from output (speaker or headphones) and preset (music, movie,
	 * anything else). It then reads both values, leaving a slide field unchanged if its key is
	 * absent.
	 */
	private void SliderPull() {
		//pick slider params for current output and preset
		if(UseHeadphones == false){
			//is speaker music, movie, or podcast?
			if(UsePreset == 0){
				DeepSlideParam = "srs_mus_int:wowhd_trubass_slide";	
				HighSlideParam = "srs_mus_int:wowhd_definition_slide";				
			}
			else if (UsePreset == 1) {
				DeepSlideParam = "srs_mov_int:wowhd_trubass_slide";	
				HighSlideParam = "srs_mov_int:wowhd_definition_slide";
			}
			else {
				DeepSlideParam = "srs_pod_int:wowhd_trubass_slide";	
				HighSlideParam = "srs_pod_int:wowhd_definition_slide";
			}
		}
		else {
			//is headphones music, movie, or podcast ?
			if(UsePreset == 0){
				DeepSlideParam = "srs_mus_ext:wowhd_trubass_slide";	
				HighSlideParam = "srs_mus_ext:wowhd_definition_slide";
			}
			else if(UsePreset == 1) {
				DeepSlideParam = "srs_mov_ext:cshp_trubass_slide";
				HighSlideParam = "srs_mov_ext:cshp_definition_slide";
			}
			else {
				DeepSlideParam = "srs_pod_ext:wowhd_trubass_slide";	
				HighSlideParam = "srs_pod_ext:wowhd_definition_slide";
			}
		}

		//query slider values
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Both keys are requested in one call, and the reply is matched back by exact key name.
		String inParams = AudioMan.getParameters(DeepSlideParam + ";" + HighSlideParam + ";");
		String[] inKeys = inParams.split(";");

		for(int i = 0; i < inKeys.length; i++){
			String [] inParam = inKeys[i].split("=");

			//catch empty list
			if(inParam.length < 2){
				continue;
			}

			//bass slider
			if(inParam[0].equals(DeepSlideParam)) {
				// The value is taken as the driver returns it, with no clamping; UISet maps it
				// straight to bar progress.
				UseDeepSlide = Float.parseFloat(inParam[1]);
			}	

			//definition slider
			if(inParam[0].equals(HighSlideParam)) {
				UseHighSlide = Float.parseFloat(inParam[1]);
			}	
		}
	}

	/**
	 * Preset buttons only act while enhancement is on; otherwise UsePreset stays as it was.
	 */
	private void UIClickMusic() {
		if(UseSoundEnh) {
			UsePreset = 0;
			PresetFlush();
			UISet();
		}
	}

	private void UIClickMovie() {
		if(UseSoundEnh) {
			UsePreset = 1;
			PresetFlush();
			UISet();
		}
	}

	private void UIClickNews() {
		if(UseSoundEnh) {
			UsePreset = 2;
			PresetFlush();
			UISet();
		}
	}

	/**
	 * With headphones, sends boost off regardless of UseVolBoost; on the speaker path, sends 1 or
	 * 0 from the flag, then redraws.
	 */
	private void UIClickVolBoost() {
		//Toggle booster
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		if(UseHeadphones) {
			AudioMan.setParameters("srs_cfg:vol_int_enable=0");
		}
		else {
			AudioMan.setParameters("srs_cfg:vol_int_enable=" + (UseVolBoost ? "1" : "0"));
		}

		//display new settings
		UISet();		
	}

	/**
	 * Sends the enable flag as 1 or 0, then redraws so that sliders, labels and radio buttons
	 * follow the new state.
	 */
	private void UIClickSoundEnh() {
		//Toggle sound enhancement
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		AudioMan.setParameters("srs_cfg:trumedia_enable=" + (UseSoundEnh ? "1" : "0"));

		//display new settings
		UISet();	
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Group id 1 marks the reset item, and onMenuItemSelected checks for it.
		menu.add(1, Menu.NONE, Menu.NONE, R.string.reset_defaults);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		if (item.getGroupId() == 1) {
			// Writes the defaults first, then re-reads the active slider pair so the redraw shows
			// the reset values.
			SetDefConfig();
			SliderPull();
			UISet();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Reads the twelve keys with the _udef suffix, builds one key=value; string that copies each
	 * into the matching slide key, and sends that string in a single setParameters call.
	 */
	private void SetDefConfig(){
		String tBassResets = "srs_mus_int:wowhd_trubass_slide_udef" + ";" +
				"srs_mov_int:wowhd_trubass_slide_udef" + ";" +
				"srs_pod_int:wowhd_trubass_slide_udef" + ";" +
				"srs_mus_ext:wowhd_trubass_slide_udef" + ";" +
				"srs_mov_ext:cshp_trubass_slide_udef" + ";" +
				"srs_pod_ext:wowhd_trubass_slide_udef" + ";";

		String tTrebleResets = "srs_mus_int:wowhd_definition_slide_udef" + ";" +
				"srs_mov_int:wowhd_definition_slide_udef" + ";" +
				"srs_pod_int:wowhd_definition_slide_udef" + ";" +
				"srs_mus_ext:wowhd_definition_slide_udef" + ";" +
				"srs_mov_ext:cshp_definition_slide_udef" + ";" +
				"srs_pod_ext:wowhd_definition_slide_udef" + ";";

		String SlideParam = "";

		//query default slider values
		AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The two lists already end in ';', so simple concatenation gives one valid query.
		String inParams = AudioMan.getParameters(tBassResets + tTrebleResets);
		String[] inKeys = inParams.split(";");

		for(int i = 0; i < inKeys.length; i++){
			String [] inParam = inKeys[i].split("=");

			//catch empty list
			if(inParam.length < 2){
				continue;
			}

			//copy each default into its slider param
			if(inParam[0].equals("srs_mus_int:wowhd_trubass_slide_udef")) {
				// The value goes through Float.parseFloat and back to text, so a reply of "1" is
				// sent as "1.0", and a non-numeric value throws NumberFormatException.
				SlideParam += "srs_mus_int:wowhd_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}	

			if(inParam[0].equals("srs_mov_int:wowhd_trubass_slide_udef")) {
				SlideParam += "srs_mov_int:wowhd_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_pod_int:wowhd_trubass_slide_udef")) {
				SlideParam += "srs_pod_int:wowhd_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_mus_ext:wowhd_trubass_slide_udef")) {
				SlideParam += "srs_mus_ext:wowhd_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_mov_ext:cshp_trubass_slide_udef")) {
				SlideParam += "srs_mov_ext:cshp_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}	

			if(inParam[0].equals("srs_pod_ext:wowhd_trubass_slide_udef")) {
				SlideParam += "srs_pod_ext:wowhd_trubass_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_mus_int:wowhd_definition_slide_udef")) {
				SlideParam += "srs_mus_int:wowhd_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_mov_int:wowhd_definition_slide_udef")) {
				SlideParam += "srs_mov_int:wowhd_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_pod_int:wowhd_definition_slide_udef")) {
				SlideParam += "srs_pod_int:wowhd_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_mus_ext:wowhd_definition_slide_udef")) {
				SlideParam += "srs_mus_ext:wowhd_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}	

			if(inParam[0].equals("srs_mov_ext:cshp_definition_slide_udef")) {
				SlideParam += "srs_mov_ext:cshp_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}

			if(inParam[0].equals("srs_pod_ext:wowhd_definition_slide_udef")) {
				SlideParam += "srs_pod_ext:wowhd_definition_slide" + "=" + Float.parseFloat(inParam[1]) + ";";
			}
		}

		if(SlideParam != null) {
			AudioMan.setParameters(SlideParam);
		}
	}

	/**
	 * Stores the enable flag, boost and preset, then reads all six slide-key pairs from the driver
	 * and stores each under its own preferences name.
	 */
	private void SaveConfig() {
		//save the current config to file
		preferences = getSharedPreferences("SRSConfig", MODE_PRIVATE);
		this.editor = preferences.edit();

		//save what is personal to user
		editor.putBoolean("UseSoundEnh", UseSoundEnh); 
		editor.putBoolean("UseVolBoost", UseVolBoost);
		editor.putInt("UsePreset", UsePreset);

		// save the slide parameters
		String []inParamName = new String[6];

		inParamName[0] = new String("srs_mus_int:wowhd_trubass_slide;srs_mus_int:wowhd_definition_slide;");
		inParamName[1] = new String("srs_mov_int:wowhd_trubass_slide;srs_mov_int:wowhd_definition_slide;");
		inParamName[2] = new String("srs_pod_int:wowhd_trubass_slide;srs_pod_int:wowhd_definition_slide;");
		inParamName[3] = new String("srs_mus_ext:wowhd_trubass_slide;srs_mus_ext:wowhd_definition_slide;");
		inParamName[4] = new String("srs_mov_ext:cshp_trubass_slide;srs_mov_ext:cshp_definition_slide;");
		inParamName[5] = new String("srs_pod_ext:wowhd_trubass_slide;srs_pod_ext:wowhd_definition_slide;");

		// One query per preset/output pair. Each reply is matched by exact key, and keys missing
		// from a reply are not written.
		for(int j = 0; j < inParamName.length; j++) {
			AudioManager AudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			String inParams = AudioMan.getParameters(inParamName[j]);
			String[] inKeys = inParams.split(";");

			for(int i = 0; i < inKeys.length; i++) {
				String [] inParam = inKeys[i].split("=");

				//catch empty list
				if(inParam.length < 2) {
					continue;
				}

				//slider values
				if(inParam[0].equals("srs_mus_int:wowhd_trubass_slide")) {
					editor.putFloat("UseDeepSlide_music", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_mus_int:wowhd_definition_slide")) {
					editor.putFloat("UseHighSlide_music", Float.parseFloat(inParam[1]));
				}
				if(inParam[0].equals("srs_mov_int:wowhd_trubass_slide")) {
					editor.putFloat("UseDeepSlide_movie", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_mov_int:wowhd_definition_slide")) {
					editor.putFloat("UseHighSlide_movie", Float.parseFloat(inParam[1]));
				}
				if(inParam[0].equals("srs_pod_int:wowhd_trubass_slide")) {
					editor.putFloat("UseDeepSlide_news", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_pod_int:wowhd_definition_slide")) {
					editor.putFloat("UseHighSlide_news", Float.parseFloat(inParam[1]));
				}

				if(inParam[0].equals("srs_mus_ext:wowhd_trubass_slide")) {
					editor.putFloat("UseDeepSlide_Hphones_music", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_mus_ext:wowhd_definition_slide")) {
					editor.putFloat("UseHighSlide_Hphones_music", Float.parseFloat(inParam[1]));
				}
				if(inParam[0].equals("srs_mov_ext:cshp_trubass_slide")) {
					editor.putFloat("UseDeepSlide_Hphones_movie", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_mov_ext:cshp_definition_slide")) {
					editor.putFloat("UseHighSlide_Hphones_movie", Float.parseFloat(inParam[1]));
				}
				if(inParam[0].equals("srs_pod_ext:wowhd_trubass_slide")) {
					editor.putFloat("UseDeepSlide_Hphones_news", Float.parseFloat(inParam[1]));
				}	
				if(inParam[0].equals("srs_pod_ext:wowhd_definition_slide")) {
					editor.putFloat("UseHighSlide_Hphones_news", Float.parseFloat(inParam[1]));
				}
			}
		}

		// commit writes synchronously, so the values are on disk before onDestroy carries on.
		editor.commit();	
	}

	@Override
	protected void onResume() {
		// Re-reads the driver on every resume, since the settings may have changed while this
		// screen was in the background.
		registerReceiver(HeadsetCB, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		UIPull();
		UISet();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Receiving stops while paused, so plug events in that time are only seen through the
		// re-read in onResume.
		unregisterReceiver(HeadsetCB);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Saves from the driver's current values, so whatever the sliders last sent is what gets
		// stored.
		SaveConfig();
		super.onDestroy();
	}
}
