/*
 * Hosts a preference screen for the daily-verse notification time, three permission switches, and
 * the text-to-speech language and voice. The time is checked against an H:M pattern before it is
 * accepted, and the notification is rescheduled. The permission switches never store a change
 * themselves: they ask the system, and onResume sets them from the real grants. The voice list
 * starts empty and disabled, is filled once the TextToSpeech engine initializes and again on each
 * language change, and the engine is shut down with the fragment.
 */
package tagalog.Bible;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/** The settings screen: R.xml.pref in the default preferences. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; otherwise two would stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private SwitchPreferenceCompat locationPref;
        private SwitchPreferenceCompat statePref;
        private SwitchPreferenceCompat overlayPref;
        private ListPreference voicesPref;
        private TextToSpeech tts;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Every findPreference below expects its key in R.xml.pref. A missing key returns null
            // and the next call on it throws.
            setPreferencesFromResource(R.xml.pref, rootKey);

            findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String time = String.valueOf(newValue).trim();
                    // "H:M", hours 0..23 and minutes 0..59, as HomeActivity parses it.
                    if (!time.matches("([01]?\\d|2[0-3]):[0-5]?\\d")) {
                        Toast.makeText(getContext(), R.string.settings_time_invalid, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // This runs before the new value is stored, so the checked string is passed
                    // directly rather than read back from the preference.
                    AppHelper.INSTANCE.scheduleNotification(1, time, getContext(), "day", "InyongTatakpan", 1, "verTime");
                    return true;
                }
            });

            locationPref = findPreference("pref_perm_location");
            statePref = findPreference("pref_perm_state");
            overlayPref = findPreference("pref_perm_overlay");
            Preference.OnPreferenceChangeListener permissionListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Switching on asks for the permission; switching off revokes nothing. Either
                    // way the switch keeps showing the grant, refreshed in onResume when the
                    // system screen returns.
                    if ((Boolean) newValue) {
                        if (preference == locationPref) {
                            // Request codes 1 and 2 tell the location request and the phone-state
                            // request apart.
                            ActivityCompat.requestPermissions(requireActivity(),
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        } else if (preference == statePref) {
                            ActivityCompat.requestPermissions(requireActivity(),
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + requireContext().getPackageName())));
                        }
                    }
                    // Rejecting every change means the stored switch value never moves; only
                    // onResume sets what the switch shows.
                    return false;
                }
            };
            locationPref.setOnPreferenceChangeListener(permissionListener);
            statePref.setOnPreferenceChangeListener(permissionListener);
            overlayPref.setOnPreferenceChangeListener(permissionListener);

            voicesPref = findPreference("pref_audio_voices");
            final ListPreference languagePref = findPreference("pref_audio_lang");
            languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A voice of the previous language no longer fits.
                    voicesPref.setValue(null);
                    fillVoices(String.valueOf(newValue));
                    return true;
                }
            });
            // Until the engine reports success, the list has no entries and the preference stays
            // disabled.
            setVoices(new String[0], new String[0]);
            // The application context keeps the engine from holding the activity, and the third
            // argument asks for that engine package by name. onInit runs later, so fillVoices
            // reads the language value current at that moment.
            tts = new TextToSpeech(requireContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) fillVoices(languagePref.getValue());
                }
            }, "com.google.android.tts");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Show the actual grants, also after a return from the permission dialog or screen.
            Context context = requireContext();
            locationPref.setChecked(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            statePref.setChecked(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            // Below API 23 the overlay switch is always shown off, since canDrawOverlays is not
            // called there.
            overlayPref.setChecked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
        }

        @Override
        public void onDestroy() {
            // tts is always created in onCreatePreferences, which runs before onDestroy, so it is
            // set here.
            tts.shutdown();
            super.onDestroy();
        }

        /**
         * Lists the engine's voices for the language. Each value is the record the reader
         * parses: name;lang_COUNTRY;quality;latency;network;[f1,f2].
         */
        private void fillVoices(String language) {
            // getVoices can return null, which is treated as no voices.
            Set<Voice> voices = tts.getVoices();
            // Sorted by name; the reader needs a country in the locale.
            TreeMap<String, String> records = new TreeMap<>();
            if (voices != null) {
                for (Voice voice : voices) {
                    Locale locale = voice.getLocale();
                    // Both sides go through Locale's language field, so the preference value and
                    // the voice locale are compared in the same form. Voices whose locale has no
                    // country are skipped.
                    if (!locale.getLanguage().equals(new Locale(language).getLanguage())
                            || locale.getCountry().isEmpty()) {
                        continue;
                    }
                    // Keying by name sorts the voices and keeps one record per name. Example:
                    // voice "a", locale tl_PH, quality 400, latency 300, no network and features x
                    // and y gives "a;tl_PH;400;300;false;[x,y]", because the set prints with ", "
                    // and the spaces are removed.
                    records.put(voice.getName(), voice.getName()
                            + ";" + locale.getLanguage() + "_" + locale.getCountry()
                            + ";" + voice.getQuality()
                            + ";" + voice.getLatency()
                            + ";" + voice.isNetworkConnectionRequired()
                            + ";" + voice.getFeatures().toString().replace(" ", ""));
                }
            }
            // A TreeMap's keySet and values iterate in the same key order, so entry i and value i
            // describe the same voice.
            List<String> names = new ArrayList<>(records.keySet());
            List<String> values = new ArrayList<>(records.values());
            setVoices(names.toArray(new String[0]), values.toArray(new String[0]));
        }

        private void setVoices(String[] names, String[] values) {
            voicesPref.setEntries(names);
            voicesPref.setEntryValues(values);
            // An empty list disables the preference, so no empty chooser can be opened.
            voicesPref.setEnabled(names.length > 0);
        }
    }
}
