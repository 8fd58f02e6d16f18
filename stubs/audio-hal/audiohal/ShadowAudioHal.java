// Stand-in for the device's audio HAL parameter store, which AudioManager.getParameters and
// setParameters reach on a phone: one key=value store for the whole device, plugged into
// Robolectric as a shadow of AudioManager. It holds no values of its own: whoever runs the app
// seeds it through AudioManager.setParameters, as a device's HAL would hold them.
package audiohal;

import android.app.Application;
import android.media.AudioManager;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowAudioHal extends ShadowAudioManager {
	private static final Map<String, String> store = new HashMap<>();
	private static Application device;

	// Each test runs on a new application, and a shadow named in robolectric.properties gets no
	// reset, so the store empties itself when the application changes.
	private static Map<String, String> store() {
		if (device != RuntimeEnvironment.getApplication()) {
			device = RuntimeEnvironment.getApplication();
			store.clear();
		}
		return store;
	}

	/** Stores each key=value piece; pieces without '=', such as srs_processing_defersave, are flags. */
	@Implementation
	protected void setParameters(String keyValuePairs) {
		for (String piece : keyValuePairs.split(";")) {
			int equals = piece.indexOf('=');
			if (equals > 0) {
				store().put(piece.substring(0, equals), piece.substring(equals + 1));
			}
		}
	}

	/** Answers key=value for each asked key that the store holds, joined by ';'. */
	@Implementation
	protected String getParameters(String keys) {
		StringBuilder reply = new StringBuilder();
		for (String key : keys.split(";")) {
			String value = store().get(key);
			if (value != null) {
				reply.append(reply.length() > 0 ? ";" : "").append(key).append('=').append(value);
			}
		}
		return reply.toString();
	}
}
