/*
 * Checks the settings screen against the rest of the app under Robolectric. Audio choices made
 * there must be what the reader speaks with after it resumes. A new reminder time must move the
 * single daily alarm while malformed times leave everything unchanged. Permission switches must
 * mirror the grants. Voices added to ShadowTextToSpeech decide what the voice list offers, and the
 * dialog helpers idle the main looper so posted clicks take effect.
 */
package tagalog.Bible;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private PreferenceFragmentCompat screen(Activity settings) {
        // The preference fragment is hosted in the activity's content container.
        return (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** Taps the preference and gives the dialog it opens. */
    private AlertDialog open(Preference preference) {
        preference.performClick();
        ShadowLooper.idleMainLooper();
        // The cast throws if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the list preference's entry at position in its dialog. */
    private void pick(Preference preference, int position) {
        // Passes no view and uses the position as the id too, which is enough for the list
        // preference's dialog.
        open(preference).getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The engine reports ready to the last TextToSpeech made. */
    private TextToSpeech engineReady() {
        // The settings screen and the reader each create their own engine, so this must run right
        // after the one under test is made.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void audioChosenInSettingsIsWhatTheReaderSpeaksWithAfterReturning() {
        // One Filipino voice and one US English voice, so switching language visibly changes the
        // list.
        ShadowTextToSpeech.addVoice(new Voice("fil-ph-x-female", new Locale("fil", "PH"), 400, 200, false, Collections.<String>emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-male", new Locale("en", "US"), 300, 100, true, Collections.<String>emptySet()));
        // Called on the application context, so the reader intent is read from the application's
        // shadow.
        AppHelper.INSTANCE.openChapter(app, "Genesis", 1, 1, 1, 50, 0);
        ActivityController<GumagawaNagsisisampalataya> reader = Robolectric.buildActivity(
                GumagawaNagsisisampalataya.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // A PopupMenu supplies a Menu to inflate into, so the settings item can be selected
        // directly.
        Menu menu = new PopupMenu(reader.get(), reader.get().findViewById(android.R.id.content)).getMenu();
        reader.get().onCreateOptionsMenu(menu);
        reader.get().onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent next = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Stopping the reader lets it later pass through restart and resume, as it would when
        // coming back from settings.
        reader.pause().stop();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        engineReady();
        PreferenceFragmentCompat prefs = screen(settings);
        ListPreference voices = prefs.findPreference("pref_audio_voices");
        // Only the voice for the current language is offered before anything is picked.
        assertArrayEquals(new CharSequence[]{"fil-ph-x-female"}, voices.getEntries());
        // A new language lists only its voices; the voice chosen is the record the reader parses.
        pick(prefs.findPreference("pref_audio_lang"), 1);
        assertArrayEquals(new CharSequence[]{"en-us-x-male"}, voices.getEntries());
        pick(voices, 0);
        ((SeekBarPreference) prefs.findPreference("pref_audio_speed")).setValue(15);
        ((SeekBarPreference) prefs.findPreference("pref_audio_voice")).setValue(12);
        // Closing settings before the reader resumes, as returning from that screen would.
        settings.finish();

        // Keys and types are the ones the reader's onResume reads (getInt would throw otherwise).
        reader.restart().start().resume();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        // Both values are stored as ints, which the reader's getInt requires.
        assertEquals(15, stored.getInt("pref_audio_speed", 0));
        assertEquals(12, stored.getInt("pref_audio_voice", 0));
        TextToSpeech tts = engineReady();
        assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
        Voice voice = shadowOf(tts).getCurrentVoice();
        // Every field of the chosen English voice reaches the reader: name, locale en_US, quality
        // 300, latency 100 and network flag true.
        assertEquals("en-us-x-male en_US 300 100 true", voice.getName() + " " + voice.getLocale() + " "
                + voice.getQuality() + " " + voice.getLatency() + " " + voice.isNetworkConnectionRequired());
    }

    @Test
    public void aNewTimeMovesTheDailyAlarmAndAnInvalidOneIsRefused() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setting up home schedules the 8:00 alarm; the splash screen runs first to supply its
        // intent.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Preference time = screen(Robolectric.buildActivity(SettingsActivity.class).setup().get()).findPreference("verTime");

        // "7:30" is accepted. "24:00" and "730" are refused, so afterwards the stored value and
        // the one alarm still read 7:30. Each assertion carries the typed text so a failure names
        // the input.
        for (String typed : new String[]{"7:30", "24:00", "730"}) {
            AlertDialog dialog = open(time);
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(typed, "7:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
            // The home's 8:00 alarm is replaced, not joined.
            assertEquals(typed, 1, alarms.getScheduledAlarms().size());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(typed, "7:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void permissionSwitchesShowTheGrantsAndSwitchingOnAsks() {
        // Coarse location is granted before the screen opens, so its switch starts on while phone
        // state and overlay start off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragmentCompat prefs = screen(controller.get());
        SwitchPreferenceCompat location = prefs.findPreference("pref_perm_location");
        SwitchPreferenceCompat state = prefs.findPreference("pref_perm_state");
        assertTrue(location.isChecked());
        assertFalse(state.isChecked());
        assertFalse(((SwitchPreferenceCompat) prefs.findPreference("pref_perm_overlay")).isChecked());

        state.performClick();
        // Tapping only asks for READ_PHONE_STATE; the switch stays off until the grant exists.
        assertFalse(state.isChecked());
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));
        // Back from the system dialog with the grant: the switch follows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Pausing and resuming makes the screen read the grants again.
        controller.pause().resume();
        assertTrue(state.isChecked());
    }
}
