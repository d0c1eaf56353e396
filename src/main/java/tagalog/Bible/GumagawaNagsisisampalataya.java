/*
 * Shows one chapter of one book as a list of verses and lets the reader mark, favorite, annotate,
 * copy, share and listen to them, move between chapters, and see ads in a footer. onCreate reads
 * the book, chapter and related extras from the launching intent together with display
 * preferences, then starts loader 112, whose CursorLoader hands the chapter and book to
 * GinawaAkin.CONTENT_URI; onLoadFinished swaps the resulting cursor into the adapter. The
 * adapter's getView adds headers, commentary, notes and mark colors fetched from BibleDatabase.
 * Each verse action writes to the database and then restarts loader 112 so the list is redrawn
 * from fresh rows, while the display toggles are saved to preferences and applied through
 * recreate(). Text-to-speech is built anew in every onResume and released by stopSpeech on pause,
 * stop, destroy and back. Ads follow a fallback chain between Facebook native, AdMob native and
 * AdMob banner, bounded by adAttempts, and end at a web banner.
 */
package tagalog.Bible;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity itself serves as the SearchView query listener and as the loader callback object,
 * so onCreateOptionsMenu and every restartLoader(112, ...) call pass this.
 */
public class GumagawaNagsisisampalataya extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    private BookCursorAdapter verseAdapter;
    private BibleDatabase bible;
    private TextView titleView;
    /**
     * Counts ad load attempts, starting at 1; each counted failure adds one. The three ad loaders
     * keep trying while the value is at most 6, so after six counted failures (value 7) every
     * entry point falls through to loadWebBanner.
     */
    private int adAttempts = 1;
    private LinearLayout adLayout;
    private NativeAdLayout fbAdContainer;
    private LinearLayout nativeBannerView;
    private UnifiedNativeAdView admobNativeView;
    private MediaView mediaView;
    private AdView admobBanner;
    /**
     * Taken from the "Book" extra; navigation adds or subtracts one from it to reach a
     * neighbouring book, and it is sent to the loader as the sort-order argument.
     */
    private Integer bookId;
    /**
     * Set in onResume from the pref_audio_speed preference, then applied to the engine in onInit.
     */
    private double speechRate;
    /**
     * Set in onResume from the pref_audio_voice preference, then applied to the engine in onInit.
     */
    private double speechPitch;
    private TextToSpeech tts;
    private SpeechListener speechListener;
    /**
     * Becomes true when the TextToSpeech engine reports SUCCESS in onInit; speakVerse and
     * speakChapter do nothing until then.
     */
    private boolean ttsReady;
    /**
     * True while the search action view is expanded or after a query is submitted, and false again
     * on collapse; while it is true, speech is refused and the sound icon is grey.
     */
    private boolean searchActive;
    private String ttsLanguage;
    private String ttsVoices;
    /**
     * Current chapter number from the "Chap" extra; appears in titles, spoken headings, share
     * texts, and as the selection argument of the loader.
     */
    private Integer chapterNumber;
    /**
     * Number of chapters in the current book from the "ChapQuant" extra; "next" navigation
     * compares chapterNumber with it to decide whether to cross into the next book.
     */
    private Integer chapterCount;
    /**
     * Result of bible.getBookIndex(bookId); header, comment and note lookups in getView use this
     * value instead of bookId.
     */
    private Integer bookIndex;
    /**
     * Read from the "bookTotal" preference, default 0; it bounds "next" navigation and decides
     * when the next icon is greyed.
     */
    private int bookTotal;
    /**
     * From the "Daily" extra. A value of 1 highlights startVerse, records the last chapter read
     * and cancels the daily notification; any nonzero value makes navigation finish this instance
     * before the next chapter opens.
     */
    private Integer dailyFlag;
    /**
     * Verse to scroll to and, in daily mode, to highlight; a missing "Ver" extra yields 0, which
     * means no scroll.
     */
    private Integer startVerse;
    private String bookName;
    private String version;
    /**
     * Shared helper singleton that supplies preferences, snackbars, share texts, ad rules and
     * color animation to every part of the activity.
     */
    private final AppHelper utils = AppHelper.INSTANCE;
    private SharedPreferences prefs;
    private NativeBannerAd fbNativeAd;
    /**
     * Both context and loaderOwner are set to this activity in onCreate, so code inside anonymous
     * listeners can reach it without qualifying the outer class.
     */
    private Context context;
    private AppCompatActivity loaderOwner;
    /**
     * Text size from the "fontSize" preference. 0 keeps the layout's own sizes, and any positive
     * value is the base from which the row and header sizes are derived.
     */
    private int fontSize;
    private int whiteColor;
    private int blackColor;
    private int markColor;
    private int accentColor;
    private int highlightColor;
    private int backgroundImage;
    /**
     * White overlay holding a spinner, added over the content in onCreate and hidden once the
     * first cursor arrives in onLoadFinished.
     */
    private RelativeLayout loadingView;
    private WebView bannerWeb;
    private final FontSettings fontDialog = new FontSettings(this);
    private final ChapterPicker chapterPicker = new ChapterPicker(this);
    private final NoteHelper notesManager = new NoteHelper(this);
    private ListView verseList;
    private final Analytics analytics = Analytics.INSTANCE;
    private ImageView soundIcon;
    private ImageView notesIcon;
    private ImageView commentsIcon;
    private ImageView numbersIcon;
    private LinearLayout topMenu;
    /**
     * Parallel to viewIds: the column at index i is bound into the view at index i, so "texto"
     * fills ver_texto and "mark" fills ver_mark. getView later reads these bound texts back as its
     * row data.
     */
    private final String[] cursorColumns = new String[]{
            "_id", "numero", "texto", "mark", "bis"
    };
    private final int[] viewIds = new int[]{
            R.id.ver_id,
            R.id.ver_numero,
            R.id.ver_texto,
            R.id.ver_mark,
            R.id.ver_bis
    };
    /**
     * Holds the bottom sheet most recently opened by showMarkDialog, so the sheet's button handler
     * can dismiss it after acting.
     */
    private BottomSheetDialog verseMenuSheet;
    /**
     * commentsShown, notesShown and numbersShown are read from preferences, default true, once in
     * onCreate; the toggle methods save the opposite value and recreate the activity so the new
     * value is read again.
     */
    private boolean commentsShown;
    private boolean notesShown;
    private boolean numbersShown;

    /**
     * Called only on the failure paths chosen to count toward the six-attempt limit; some
     * fallbacks move to the next network without calling it.
     */
    private void countAdAttempt() {
        this.adAttempts++;
    }

    /**
     * Last step of the ad chain. When ads are allowed and the layout has an iframe_banner WebView,
     * it shows that view, enables JavaScript, DOM storage, popups and cookies, and loads a banner
     * page whose path is built from the server_url string resource and the package name.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (this.utils.canShowAds(this)) {
            this.bannerWeb = this.findViewById(R.id.iframe_banner);
            if (this.bannerWeb != null) {
                this.bannerWeb.setVisibility(View.VISIBLE);
                // Uses a hardware layer from KitKat on and a software layer on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.bannerWeb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    this.bannerWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = this.bannerWeb.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAcceptThirdPartyCookies exists only from Lollipop, so older devices keep
                    // the default cookie handling.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this.bannerWeb, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                // Web, https and market links clicked in the banner are handed to utils.openUrl
                // and the WebView is told not to load them itself by returning true; any other
                // scheme, or a null URL, returns false and stays inside the WebView.
                this.bannerWeb.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            GumagawaNagsisisampalataya.this.utils.openUrl(GumagawaNagsisisampalataya.this.context, url);
                            return true;
                        }
                        return false;
                    }
                });
                this.bannerWeb.loadUrl(this.getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Binds the AdMob native ad's assets into the inflated layout: it registers the media,
     * headline, body, call-to-action and icon views on adView, fills each from the ad, and finally
     * attaches the ad to the view.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(this.mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // With no icon asset, the first of the ad's images stands in as the icon; if the image
        // list is empty, the icon view keeps whatever the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            // INVISIBLE rather than GONE keeps the body's space, so the layout does not shift when
            // an ad has no body or no call to action.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Attaching the ad comes after every asset view has been registered and filled, so the ad
        // is linked to a fully bound view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * AdMob banner step of the chain. When AdMob is enabled and adLayout exists, it loads an
     * adaptive banner into adLayout. A failed load removes it, counts the attempt and moves to
     * Facebook native; when AdMob is off it moves to Facebook native without counting.
     */
    private void loadAdmobBanner() {
        if (this.adAttempts <= 6) {
            if (BibleApplication.admobEnabled && this.adLayout != null) {
                // The application context is used for the AdView rather than the activity.
                this.admobBanner = new AdView(this.context.getApplicationContext());
                this.admobBanner.setAdSize(this.getAdSize());
                this.admobBanner.setAdUnitId(this.getString(R.string.admob_banner));
                this.adLayout.setGravity(Gravity.CENTER);
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                // A location is added to the request only when BibleApplication.userLocation has
                // been set.
                if (BibleApplication.userLocation != null) {
                    adBuilder.setLocation(BibleApplication.userLocation);
                }
                this.adLayout.addView(this.admobBanner);
                this.admobBanner.loadAd(adBuilder.build());
                this.admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Removes the empty banner before trying the next network, so adLayout
                        // never keeps a failed view.
                        GumagawaNagsisisampalataya.this.adLayout.removeView(GumagawaNagsisisampalataya.this.admobBanner);
                        GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Banner", "Error: " + errorCode.toString());
                        GumagawaNagsisisampalataya.this.countAdAttempt();
                        GumagawaNagsisisampalataya.this.loadFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Banner", "Closed");
                    }
                });
            } else {
                // Moves to Facebook without counting; that method counts when it cannot show an ad
                // either.
                this.loadFacebookNative();
            }
        } else {
            // Reached when adAttempts exceeds 6, for example after six counted failures have
            // raised it to 7.
            this.loadWebBanner();
        }
    }

    /**
     * AdMob native step of the chain. With AdMob enabled and format 1, it loads a unified native
     * ad into an inflated layout; any other format goes straight to the banner. A native failure
     * counts an attempt and goes to the banner, and disabled AdMob counts an attempt and goes to
     * Facebook.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (this.adAttempts <= 6) {
            if (BibleApplication.admobEnabled && this.adLayout != null) {
                if (this.utils.getAdmobFormat(this.context) == 1) {
                    AdLoader adLoader = new AdLoader.Builder(this.context.getApplicationContext(), this.getString(R.string.admob_native)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Inflated without a parent and then added to adLayout, so the view
                            // stays referenced in admobNativeView and can be removed on failure
                            // and destroyed in onDestroy.
                            GumagawaNagsisisampalataya.this.admobNativeView = (UnifiedNativeAdView) GumagawaNagsisisampalataya.this.getLayoutInflater().inflate(R.layout.narito_inaalihan, null);
                            GumagawaNagsisisampalataya.this.populateNativeAd(unifiedNativeAd, GumagawaNagsisisampalataya.this.admobNativeView);
                            GumagawaNagsisisampalataya.this.adLayout.addView(GumagawaNagsisisampalataya.this.admobNativeView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            GumagawaNagsisisampalataya.this.adLayout.removeView(GumagawaNagsisisampalataya.this.admobNativeView);
                            GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Native", "Error: " + errorCode.toString());
                            GumagawaNagsisisampalataya.this.countAdAttempt();
                            GumagawaNagsisisampalataya.this.loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Admob", "Native", "Closed");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();
                    AdRequest.Builder adBuilderNow = new AdRequest.Builder();
                    if (BibleApplication.userLocation != null) {
                        adBuilderNow.setLocation(BibleApplication.userLocation);
                    }
                    adLoader.loadAd(adBuilderNow.build());
                } else {
                    // Format other than 1 goes to the banner without counting an attempt.
                    this.loadAdmobBanner();
                }
            } else {
                this.countAdAttempt();
                this.loadFacebookNative();
            }
        } else {
            this.loadWebBanner();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units and requests an anchored
     * adaptive banner for it; for example, 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stops any speech, shuts the engine down and drops the reference, so the null checks in the
     * speech methods see no engine until onResume builds a new one. Called from onPause, onStop,
     * onDestroy and onBackPressed.
     */
    private void stopSpeech() {
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
        if (this.speechListener != null) {
            this.speechListener = null;
        }
    }

    /**
     * Facebook native banner step of the chain. When allowed, it loads a NativeBannerAd and, once
     * loaded, inflates and fills a banner in native_banner_ad_container. An error counts an
     * attempt and moves to AdMob native, and so does being disallowed.
     */
    private void loadFacebookNative() {
        if (this.adAttempts <= 6) {
            // All three conditions are needed: the helper's Facebook rule, the application-wide
            // switch and an ad layout to attach to.
            if (this.utils.canShowFacebookAds(this) && BibleApplication.facebookEnabled && this.adLayout != null) {
                this.fbNativeAd = new NativeBannerAd(this.context.getApplicationContext(), this.getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Logs the message, removes any banner view already added, counts the
                        // failure and tries AdMob native.
                        GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        GumagawaNagsisisampalataya.this.adLayout.removeView(GumagawaNagsisisampalataya.this.nativeBannerView);
                        GumagawaNagsisisampalataya.this.countAdAttempt();
                        GumagawaNagsisisampalataya.this.loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (GumagawaNagsisisampalataya.this.fbNativeAd != null) {
                            // Clears earlier view registrations before this ad is bound to a
                            // freshly inflated layout.
                            GumagawaNagsisisampalataya.this.fbNativeAd.unregisterView();
                            GumagawaNagsisisampalataya.this.fbAdContainer = GumagawaNagsisisampalataya.this.findViewById(R.id.native_banner_ad_container);
                            GumagawaNagsisisampalataya.this.fbAdContainer.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(GumagawaNagsisisampalataya.this);
                            // Inflated with attachToRoot false so the layout parameters come from
                            // the container, then added explicitly on the next lines.
                            GumagawaNagsisisampalataya.this.nativeBannerView = (LinearLayout) inflater.inflate(R.layout.lumingap_babae, GumagawaNagsisisampalataya.this.fbAdContainer, false);
                            if (GumagawaNagsisisampalataya.this.nativeBannerView != null && GumagawaNagsisisampalataya.this.fbAdContainer != null) {
                                GumagawaNagsisisampalataya.this.fbAdContainer.addView(GumagawaNagsisisampalataya.this.nativeBannerView);
                                com.facebook.ads.MediaView nativeAdIcon = GumagawaNagsisisampalataya.this.nativeBannerView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = GumagawaNagsisisampalataya.this.nativeBannerView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = GumagawaNagsisisampalataya.this.nativeBannerView.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = GumagawaNagsisisampalataya.this.nativeBannerView.findViewById(R.id.native_ad_call_to_action);
                                nativeAdTitle.setText(GumagawaNagsisisampalataya.this.fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(GumagawaNagsisisampalataya.this.fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(GumagawaNagsisisampalataya.this.fbNativeAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = GumagawaNagsisisampalataya.this.findViewById(R.id.ad_choices_container);
                                // Builds the ad-choices icon in the primary color at 14 dp; the
                                // container is emptied first so repeated loads leave a single
                                // icon.
                                AdOptionsView adOptionsView = new AdOptionsView(GumagawaNagsisisampalataya.this, GumagawaNagsisisampalataya.this.fbNativeAd, GumagawaNagsisisampalataya.this.fbAdContainer);
                                adOptionsView.setIconColor(ContextCompat.getColor(GumagawaNagsisisampalataya.this.context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // The icon, title, body and button react to taps; the icon view is
                                // also passed as the ad's icon target.
                                GumagawaNagsisisampalataya.this.fbNativeAd.registerViewForInteraction(GumagawaNagsisisampalataya.this.nativeBannerView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A load callback without an ad object logs the error and moves to
                            // AdMob native without counting an attempt.
                            GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Facebook", "Native", "Error: null onAdLoaded");
                            GumagawaNagsisisampalataya.this.adLayout.removeView(GumagawaNagsisisampalataya.this.nativeBannerView);
                            GumagawaNagsisisampalataya.this.loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        GumagawaNagsisisampalataya.this.analytics.logEvent(GumagawaNagsisisampalataya.this.context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // Starts the load with the listener attached; each outcome arrives through the
                // callbacks above.
                this.fbNativeAd.loadAd(this.fbNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                this.countAdAttempt();
                this.loadAdmobNative();
            }
        } else {
            this.loadWebBanner();
        }
    }

    /**
     * Treats the toolbar's up arrow exactly like the back button, including its transition and the
     * release of speech.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    /**
     * Tracks speech progress. Only onDone acts: it restores the sound icon to the primary color
     * after an utterance queued with an utterance ID ends. The headings and silences are queued
     * with null params, so they carry no ID.
     */
    public class SpeechListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            // Utterance callbacks do not arrive on the main thread, so the icon change is posted
            // to the UI thread.
            GumagawaNagsisisampalataya.this.runOnUiThread(new Runnable() {
                public void run() {
                    GumagawaNagsisisampalataya.this.soundIcon.setColorFilter(GumagawaNagsisisampalataya.this.getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }

    /**
     * Saves the chosen verse's id, list position, current background color, number and text to
     * preferences, then opens the color and action bottom sheet. The sheet's button handler reads
     * these keys back, so they must be written before the sheet can be tapped.
     */
    public void showMarkDialog(String verseId, int position, int priorColor, String verseNumber, String verseText) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.putInt("ver_prior_color", priorColor);
        editor.putString("ver_number", verseNumber);
        editor.putString("ver_text", verseText);
        editor.apply();
        // Chooses between two sheet layouts depending on whether the device runs Lollipop or
        // newer.
        int layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.akoy_lansangan : R.layout.kinuhang_kaniyang;
        final View markLayout = getLayoutInflater().inflate(layout, null);
        this.verseMenuSheet = new BottomSheetDialog(this);
        this.verseMenuSheet.setContentView(markLayout);
        this.verseMenuSheet.show();
    }

    /**
     * Builds the long-press menu for one verse row. It hides the note item when the notary
     * resource is "0", shows the WhatsApp item only when that app is installed, and retitles the
     * favorite and mark items to their remove forms when the verse is already a favorite or its
     * row is not white.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tungtungan_magtitira, menu);
        MenuItem favVerse = menu.findItem(R.id.fav);
        MenuItem markVerse = menu.findItem(R.id.mark);
        MenuItem sendWhats = menu.findItem(R.id.whats);
        MenuItem viewNote = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu target is the row root, a RelativeLayout that holds the hidden ver_id text with
        // the verse's database id.
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView verseIdValue = verseHolder.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdValue.getText());
        if (this.getResources().getString(R.string.notary).equals("0")) {
            viewNote.setVisible(false);
        }
        if (this.utils.isWhatsAppInstalled(this.context)) {
            sendWhats.setVisible(true);
        } else {
            sendWhats.setVisible(false);
        }
        if (this.bible.isFavorite(verseId)) {
            favVerse.setTitle(getResources().getText(R.string.fav_del));
        }
        // Relies on the row background being a ColorDrawable, which getView gives it through
        // setBackgroundColor; a white row means unmarked.
        ColorDrawable curColor = (ColorDrawable) verseHolder.getBackground();
        if (curColor.getColor() == this.whiteColor) {
            markVerse.setTitle(getResources().getText(R.string.mark));
        } else {
            markVerse.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Reads one verse aloud, or stops playback if the engine is already speaking, so the same
     * action works as play and stop. The volume warning is shown first, even when speech is then
     * refused because the engine is not ready or a search is active.
     */
    public void speakVerse(String verseText, String verseNumber) {
        if (this.utils.isVolumeLow(this.context)) {
            this.utils.showSnackbar(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (this.ttsReady && !this.searchActive) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            } else if (this.tts != null) {
                // Queues a spoken reference such as "<bookName> 3 16", one second of silence, then
                // the verse text; only the text carries the utterance ID, so onDone restores the
                // icon after the verse itself.
                this.tts.speak(this.bookName + " " + this.chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                this.tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                this.tts.speak(verseText, TextToSpeech.QUEUE_ADD, params);
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Flips the notes display. The new value is written to preferences and the activity is
     * recreated, so onCreate reads it and getView shows or hides notes on every row.
     */
    public void toggleNotes() {
        boolean shouldShow;
        if (this.notesShown) {
            shouldShow = false;
            this.notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            shouldShow = true;
        }
        // apply() writes the preference before recreate(), so the new instance reads the flipped
        // value.
        this.prefs.edit().putBoolean("showNotes", shouldShow).apply();
        this.recreate();
    }

    /**
     * Same pattern as toggleNotes, for the commentary lines under each verse.
     */
    public void toggleComments() {
        boolean shouldShow;
        if (this.commentsShown) {
            shouldShow = false;
            this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
        } else {
            shouldShow = true;
        }
        this.prefs.edit().putBoolean("showComments", shouldShow).apply();
        this.recreate();
    }

    /**
     * Hides the loading overlay and gives the new cursor to the adapter. The loader owns the
     * cursor, which is why the old one is swapped out instead of closed here.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.verseAdapter.swapCursor(cursor);
    }

    /**
     * Opens a new instance of this activity for the previous or next chapter and records it as the
     * book's last-read chapter under the preference key "last" plus the book name. Other navType
     * values do nothing.
     */
    public void navigateChapter(String navType) {
        Intent chapterIntent;
        switch (navType) {
            case "prev":
                if (this.tts != null && this.tts.isSpeaking()) {
                    this.tts.stop();
                }
                // Chapter 1 moves to the last chapter of the previous book. For example, book 5
                // chapter 1 opens book 4 at chapter getChapterCount(4), with that count also sent
                // as ChapQuant.
                if (this.chapterNumber == 1) {
                    int prevBookId = this.bookId - 1;
                    // Book 1 has no previous book, so nothing happens, including no animation.
                    if (prevBookId == 0)
                        return;
                    int prevBookChapters = bible.getChapterCount(prevBookId);
                    String prevBookName = this.utils.formatText(bible.getBookName(prevBookId), this.version);
                    SharedPreferences.Editor anEditor = prefs.edit();
                    anEditor.putString("last" + prevBookName, String.valueOf(prevBookChapters));
                    anEditor.apply();
                    chapterIntent = new Intent(this, GumagawaNagsisisampalataya.class);
                    chapterIntent.putExtra("Book", prevBookId);
                    chapterIntent.putExtra("Chap", prevBookChapters);
                    chapterIntent.putExtra("ChapQuant", prevBookChapters);
                    chapterIntent.putExtra("BookName", prevBookName);
                    // A daily-mode instance closes itself before the new chapter opens, so it does
                    // not stay in the back stack.
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(chapterIntent);
                } else {
                    // Within a book, for example chapter 7 opens chapter 6 of the same book with
                    // the same chapter count.
                    SharedPreferences.Editor anEditor = prefs.edit();
                    anEditor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    anEditor.apply();
                    chapterIntent = new Intent(this, GumagawaNagsisisampalataya.class);
                    chapterIntent.putExtra("Book", bookId);
                    chapterIntent.putExtra("Chap", chapterNumber - 1);
                    chapterIntent.putExtra("ChapQuant", chapterCount);
                    chapterIntent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(chapterIntent);
                }
                // Previous chapters slide in from the left; "next" uses the opposite direction.
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case "next":
                if (this.tts != null && this.tts.isSpeaking()) {
                    this.tts.stop();
                }
                // On the last chapter, for example chapter 21 of 21, this moves to chapter 1 of
                // bookId + 1.
                if (chapterNumber.equals(chapterCount)) {
                    int nextBookId = this.bookId + 1;
                    // Navigation stops at bookTotal, the number of books, which the start screen
                    // stores before the reader opens.
                    if (nextBookId > this.bookTotal)
                        return;
                    int nextBookChapters = this.bible.getChapterCount(nextBookId);
                    String nextBookName = this.utils.formatText(bible.getBookName(nextBookId), this.version);
                    SharedPreferences.Editor anEditor = prefs.edit();
                    anEditor.putString("last" + nextBookName, String.valueOf(1));
                    anEditor.apply();
                    chapterIntent = new Intent(this, GumagawaNagsisisampalataya.class);
                    chapterIntent.putExtra("Book", nextBookId);
                    chapterIntent.putExtra("Chap", 1);
                    chapterIntent.putExtra("ChapQuant", nextBookChapters);
                    chapterIntent.putExtra("BookName", nextBookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(chapterIntent);
                } else {
                    // Otherwise the chapter number goes up by one within the same book.
                    SharedPreferences.Editor anEditor = prefs.edit();
                    anEditor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    anEditor.apply();
                    chapterIntent = new Intent(this, GumagawaNagsisisampalataya.class);
                    chapterIntent.putExtra("Book", bookId);
                    chapterIntent.putExtra("Chap", chapterNumber + 1);
                    chapterIntent.putExtra("ChapQuant", chapterCount);
                    chapterIntent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(chapterIntent);
                }
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Reads the whole chapter aloud: the book and chapter, one second of silence, then each row's
     * texto column with 800 ms pauses, all appended to the queue. Tapping again while it speaks
     * stops it. Both the volume warning and the analytics event happen before the ready and search
     * checks.
     */
    public void speakChapter(Cursor cursor) {
        if (this.analytics != null)
            this.analytics.logEvent(this.context, "Chapter", "TTS", bookName + " " + chapterNumber);
        if (this.utils.isVolumeLow(context))
            this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.volume_up)), "SHORT");
        if (this.ttsReady && !this.searchActive) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            } else {
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                this.tts.speak(this.bookName + " " + this.chapterNumber, TextToSpeech.QUEUE_ADD, null);
                this.tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A closed or null cursor yields only the spoken heading; an empty cursor fails
                // moveToFirst and skips the loop.
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            int columnIndex = cursor.getColumnIndex("texto");
                            String itemAtIndex = cursor.getString(columnIndex);
                            this.tts.speak(itemAtIndex, TextToSpeech.QUEUE_ADD, params);
                            this.tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                }
            }
        }

    }

    // Click handler for the color and action buttons of the verse bottom sheet.
    public void hnasumpunganKaluluwa(View view) {
        // The verse details come from the preferences written by showMarkDialog; the defaults
        // apply only if the sheet is tapped without them, and the prior color falls back to white.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int verseRow = prefs.getInt("ver_position_color", 0);
        int colorDefault = prefs.getInt("ver_prior_color", this.whiteColor);
        // Finds the row view currently shown at the saved list position so its background can be
        // animated in place.
        View verseHolder = this.utils.getViewByPosition(verseRow, verseList);
        String shareText = this.utils.buildShareText(this.context, "Other", this.bookName, String.valueOf(this.chapterNumber), verseNumber, verseText);
        // Ten mark colors, one per sheet button; the chosen color's int value is what setMark
        // stores and what getView later reads back from the mark column.
        int gray = this.getResources().getColor(R.color.uinilagayPanginoon);
        int blue = this.getResources().getColor(R.color.jnahuhulogLalaking);
        int green = this.getResources().getColor(R.color.rparangHanggang);
        int skyBlue = this.getResources().getColor(R.color.hlalakingMainom);
        int marineBlue = this.getResources().getColor(R.color.xpagsalangNagsalita);
        int pink = this.getResources().getColor(R.color.anagsiparoonItinakuwil);
        int yellow = this.getResources().getColor(R.color.mkorderoJerusalem);
        int orange = this.getResources().getColor(R.color.snagpakawalaIkalawang);
        int violet = this.getResources().getColor(R.color.skaululanPaayon);
        int brown = this.getResources().getColor(R.color.dkaninSinomang);
        switch (view.getId()) {
            case R.id.gray:
                // When setMark reports true, the row animates from its prior color to the new one
                // over 300 ms and a confirmation appears. When it reports false, the same
                // animation runs from the color back to the prior one. The other nine color cases
                // follow the same pattern.
                if (this.bible.setMark(verseId, gray)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, gray, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, gray, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                if (this.bible.setMark(verseId, blue)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, blue, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, blue, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (this.bible.setMark(verseId, green)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, green, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, green, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (this.bible.setMark(verseId, skyBlue)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, skyBlue, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, skyBlue, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (this.bible.setMark(verseId, marineBlue)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, marineBlue, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, marineBlue, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (this.bible.setMark(verseId, pink)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, pink, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, pink, colorDefault, 300, dailyFlag);
                }
                break;

            case R.id.yellow:
                if (this.bible.setMark(verseId, yellow)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, yellow, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, yellow, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (this.bible.setMark(verseId, orange)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, orange, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, orange, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (this.bible.setMark(verseId, violet)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, violet, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, violet, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (this.bible.setMark(verseId, brown)) {
                    this.utils.animateBackgroundColor(context, verseHolder, colorDefault, brown, 300, dailyFlag);
                    this.utils.showSnackbar(context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.utils.animateBackgroundColor(context, verseHolder, brown, colorDefault, 300, dailyFlag);
                }
                break;
            case R.id.btn_note:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Bottom menu", "Notes");
                // The verse id must be numeric text, because it is parsed to an int for the note
                // editor.
                this.notesManager.openNote(Integer.parseInt(verseId));
                break;
            case R.id.btn_copy: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Copy");
                // This copies the raw verse text, whereas the long-press copy item copies the
                // formatted share text.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verseText);
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            }
            case R.id.btn_img: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share as img");
                // Opens the image-sharing screen with the verse, its book and chapter, and the
                // background chosen in onCreate.
                Intent shareIntent = new Intent(this.context, VerseActivity.class);
                shareIntent.putExtra("ChapQuant", this.chapterCount);
                shareIntent.putExtra("v_text", verseText);
                shareIntent.putExtra("b_name", this.bookName);
                shareIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                shareIntent.putExtra("c_number", this.chapterNumber);
                shareIntent.putExtra("b_id", this.bookId);
                shareIntent.putExtra("imgBg", this.backgroundImage);
                shareIntent.putExtra("ref", "Verses");
                shareIntent.putExtra("from", "verse");
                // Gives each launch a distinct action string made from the current time.
                shareIntent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(shareIntent);
                break;
            }
            case R.id.btn_share:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share");
                // Sends the formatted share text through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                shareIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share));
                this.startActivity(shareIntent);
                break;
            case R.id.btn_favorites: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Bottom menu", "Favorites");
                // toggleFavorite returns true when the verse became a favorite, showing fav_ok,
                // and false when it was removed, showing fav_ok_del.
                if (this.bible.toggleFavorite(verseId)) {
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;
            }
        }
        // Whichever button was pressed, the list is requeried through loader 112 so marks and
        // favorites redraw from the database, and the sheet closes.
        view.setSelected(true);
        LoaderManager.getInstance(this.loaderOwner).restartLoader(112, null, this);
        if (this.verseMenuSheet != null) {
            this.verseMenuSheet.dismiss();
        }
    }

    /**
     * Flips the verse-number display through the same save-and-recreate cycle as toggleNotes.
     */
    public void toggleNumbers() {
        boolean shouldShow;
        if (this.numbersShown) {
            shouldShow = false;
            this.numbersIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
        } else shouldShow = true;
        prefs.edit().putBoolean("showNumbers", shouldShow).apply();
        this.recreate();
    }

    /**
     * Sets the transition, releases the speech engine, then lets the default back handling close
     * the activity.
     */
    @Override
    public void onBackPressed() {
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    /**
     * Builds the screen: toolbar, preferences, ads, colors and night mode, then, when intent
     * extras exist, the verse list with its loader, adapter, buttons and click handlers. After
     * that it sets up the search filter, the title tap and the swipe gestures.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.libingang_makatuwid);
        context = this;
        loaderOwner = this;
        ActionBar actionBar = this.getSupportActionBar();
        // Window and activity setup through the helper happens before any view lookup that depends
        // on it.
        utils.setupWindow(this.context, this.getWindow());
        this.topMenu = this.findViewById(R.id.menuTop);
        this.adLayout = this.findViewById(R.id.adLayout);
        this.utils.setupActivity(this);
        this.backgroundImage = this.utils.getImageBackground(this.context);
        // Replaces the default toolbar title with a custom view whose text, titleView, shows the
        // book and chapter and opens the chapter picker when tapped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater actInflater = LayoutInflater.from(this);
            View titleBar = actInflater.inflate(R.layout.nakahawak_tabernakulo, null);
            titleView = titleBar.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(titleBar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        prefs = this.utils.getPreferences(this.context);
        version = this.utils.getBibleLanguage(this.context);
        // Defaults: fontSize 0 keeps layout sizes, the three display toggles start on, and modType
        // 1 is passed to setDefaultNightMode, where AppCompatDelegate reads 1 as night mode off.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        commentsShown = prefs.getBoolean("showComments", true);
        notesShown = prefs.getBoolean("showNotes", true);
        numbersShown = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shortcutType = prefs.getInt("ShorcutInstalled", 0);
        // The counter lives on the application and grows with each opening of this screen; from
        // the second opening on, a shortcut is offered when the stored shortcut version differs
        // from the current one and the helper allows adding it.
        BibleApplication.openCount++;
        if (BibleApplication.openCount >= 2 && shortcutType != this.utils.getShortcutVersion(this.context)) {
            if (this.utils.canAddShortcut(this.context))
                this.utils.addShortcut(this.context, this.analytics);
        }
        if (this.analytics != null)
            this.analytics.logScreen(this, "Verses");
        LinearLayout footerContainer = this.findViewById(R.id.footer);
        LinearLayout contentContainer = this.findViewById(R.id.contenido);
        // Ads start only when the helper allows them and the user has neither the noBanner setting
        // nor a purchase; the ad type chooses the entry point of the fallback chain.
        if (this.utils.canShowAds(this.context)) {
            if (!noBanner && !isPurchased) {
                int adType = this.utils.getAdType(this);
                // Type 0 clears adLayout, hides the footer and removes the content padding when
                // the layout exists, then still starts with Facebook native. Types 1 to 3 start
                // with Facebook native, AdMob native or the web banner, and other values start
                // nothing.
                switch (adType) {
                    case 0:
                        if (this.adLayout != null) {
                            this.adLayout.removeAllViews();
                            footerContainer.setVisibility(View.GONE);
                            contentContainer.setPadding(0, 0, 0, 0);
                        }
                        this.loadFacebookNative();
                        break;
                    case 1:
                        this.loadFacebookNative();
                        break;
                    case 2:
                        this.loadAdmobNative();
                        break;
                    case 3:
                        this.loadWebBanner();
                        break;
                }
            }
        }
        // With ads turned off, the footer is hidden and its bottom padding removed.
        if (noBanner || isPurchased) {
            footerContainer.setVisibility(View.GONE);
            contentContainer.setPadding(0, 0, 0, 0);
        }
        // Theme colors are read once and reused by getView, the click handlers and the mark logic,
        // which compares row backgrounds against whiteColor.
        this.whiteColor = this.getResources().getColor(R.color.colorWhite);
        this.blackColor = this.getResources().getColor(R.color.colorBlack);
        this.markColor = this.getResources().getColor(R.color.colorMark);
        this.accentColor = this.getResources().getColor(R.color.colorPrimary);
        this.highlightColor = this.getResources().getColor(R.color.colorYellow);
        AppCompatDelegate.setDefaultNightMode(modType);
        // Without extras none of the list setup below runs. Missing int extras read as 0, so an
        // absent "Ver" leaves startVerse 0 and an absent "Daily" leaves daily mode off.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            startVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // A daily-verse launch records this chapter and book as last read and removes the
            // daily notification.
            if (this.dailyFlag == 1) {
                SharedPreferences.Editor anEditor = prefs.edit();
                anEditor.putString("last" + bookName, String.valueOf(chapterNumber));
                anEditor.putInt("lastBook", bookId);
                anEditor.apply();
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(DailyVerseReceiver.NOTIFICATION_ID);
                }
            }
            this.verseList = this.findViewById(android.R.id.list);
            this.verseList.setTextFilterEnabled(true);
            // A white overlay with a 100 by 100 px spinner covers the content until onLoadFinished
            // hides it.
            loadingView = new RelativeLayout(this);
            loadingView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar.setIndeterminate(true);
            this.verseList.setEmptyView(progressBar);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingView.addView(progressBar, progressParams);
            ViewGroup activityView = this.findViewById(android.R.id.content);
            activityView.addView(loadingView);
            // Loader 112 is the only loader here; every later refresh restarts this same id.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            // The database is opened here and used by getView, the menus and navigation for row
            // decorations and updates.
            this.bible = new BibleDatabase(this);
            this.bible.open();
            titleView.setText(bookName + " " + chapterNumber);
            this.bookIndex = bible.getBookIndex(this.bookId);
            LinearLayout headerView = new LinearLayout(this);
            headerView.setOrientation(LinearLayout.VERTICAL);
            TextView subTitleView = new TextView(this);
            subTitleView.setText(bookName + " " + chapterNumber);
            // The heading grows with the text setting: fontSize 18 gives 31, and fontSize 0 gives
            // a fixed 34.
            subTitleView.setTextSize(fontSize > 0 ? 13 + fontSize : 34);
            subTitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
            subTitleView.setPadding(this.utils.dpToPx(this.context, 15), this.utils.dpToPx(this.context, 15), 0, this.utils.dpToPx(this.context, 15));
            subTitleView.setGravity(Gravity.START);
            // A newly built LinearLayout has no layout parameters yet, so the else branch normally
            // supplies list-compatible ones.
            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
            if (headerParams != null) {
                headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                headerParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            headerView.setPadding(0, this.utils.dpToPx(this.context, 10), 0, 0);
            headerView.setLayoutParams(headerParams);
            headerView.addView(subTitleView);
            // The header cannot be selected and takes list position 0, so verse rows start at
            // position 1.
            this.verseList.addHeaderView(headerView, null, false);
            subTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterPicker.show(bookId, chapterCount, bookName);
                }
            });
            // Adapter over the loader's cursor, null until the first load. Each row's five columns
            // are bound by the parent class, and getView then decorates the row.
            this.verseAdapter = new BookCursorAdapter(this, R.layout.panginoon_pinasuko, null, cursorColumns, viewIds, 0) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The parent binds the columns first; everything after reads those bound texts
                    // back as the row's data.
                    View view = super.getView(position, convertView, parent);
                    TextView adHolderId = view.findViewById(R.id.ver_id);
                    TextView adHolderText = view.findViewById(R.id.ver_texto);
                    TextView adHolderNumber = view.findViewById(R.id.ver_numero);
                    TextView adHolderColor = view.findViewById(R.id.ver_mark);
                    TextView adHolderBis = view.findViewById(R.id.ver_bis);
                    TextView adHolderComment = view.findViewById(R.id.ver_com);
                    TextView adHolderNote = view.findViewById(R.id.ver_nota);
                    TextView adHolderHeader = view.findViewById(R.id.ver_head);
                    ImageView rowMenu = view.findViewById(R.id.ver_menu);
                    ImageView rowShare = view.findViewById(R.id.share_fb);
                    String verseText = String.valueOf(adHolderText.getText());
                    // The verse text may hold HTML markup, which is rendered instead of being
                    // shown literally.
                    adHolderText.setText(Html.fromHtml(verseText));
                    rowMenu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    rowShare.setColorFilter(getResources().getColor(R.color.colorFB));
                    final String markValue = String.valueOf(adHolderColor.getText());
                    String bisValue = String.valueOf(adHolderBis.getText());
                    // The number and id columns must hold integer text, or parsing throws.
                    int verseNumber = Integer.parseInt(adHolderNumber.getText().toString());
                    int verseLocID = Integer.parseInt(adHolderId.getText().toString());
                    String shareText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
                    // Section headings appear only when the headers resource is "1" and the
                    // database has a heading for this verse. Rows are recycled, so every branch
                    // sets the visibility explicitly.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        String headText = bible.getHeader(bookIndex, chapterNumber, verseNumber);
                        if (headText != null) {
                            adHolderHeader.setVisibility(View.VISIBLE);
                            adHolderHeader.setText(headText);
                            if (fontSize > 0)
                                adHolderHeader.setTextSize(fontSize + 3);
                        } else {
                            adHolderHeader.setVisibility(View.GONE);
                        }
                    } else {
                        adHolderHeader.setVisibility(View.GONE);
                    }
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        // Allows links inside the commentary HTML to be tapped.
                        adHolderComment.setMovementMethod(LinkMovementMethod.getInstance());
                        String verseComment = bible.getComment(bookIndex, chapterNumber, verseNumber);
                        if (verseComment != null && commentsShown) {
                            adHolderComment.setVisibility(View.VISIBLE);
                            adHolderComment.setText(Html.fromHtml(verseComment));
                            if (fontSize > 0)
                                adHolderComment.setTextSize(fontSize - 4);
                        } else {
                            adHolderComment.setVisibility(View.GONE);
                        }
                    } else {
                        adHolderComment.setVisibility(View.GONE);
                    }
                    // Notes appear only when the notary resource is "1", a note exists and notes
                    // are switched on.
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String verseNote = bible.getNote(bookIndex, chapterNumber, verseNumber);
                        if (verseNote != null && notesShown) {
                            adHolderNote.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown, so a stored
                            // "Title|body" displays as "Title".
                            String[] noteTitle = verseNote.split("\\|");
                            adHolderNote.setText(noteTitle[0]);
                            if (fontSize > 0)
                                adHolderNote.setTextSize(fontSize - 4);
                        } else {
                            adHolderNote.setVisibility(View.GONE);
                        }
                    } else {
                        adHolderNote.setVisibility(View.GONE);
                    }
                    // In daily mode the chosen verse gets an accent background with white text,
                    // unless it is already marked, in which case the mark color takes priority.
                    if (dailyFlag == 1 && verseNumber == startVerse && markValue.equals("0")) {
                        view.setBackgroundColor(accentColor);
                        adHolderText.setTextColor(whiteColor);
                        adHolderNumber.setTextColor(highlightColor);
                        rowMenu.setColorFilter(highlightColor);
                        rowShare.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(whiteColor);
                        adHolderText.setTextColor(blackColor);
                        adHolderNumber.setTextColor(accentColor);
                        rowMenu.setColorFilter(accentColor);
                        rowShare.setColorFilter(getResources().getColor(R.color.colorFB));
                        // Mark "0" means white, "1" means the default markColor, and any other
                        // value is used directly as the stored color int; for example "-256"
                        // paints the row with that color value.
                        int colorCode = Integer.parseInt(markValue);
                        if (colorCode == 1) {
                            colorCode = markColor;
                        }
                        view.setBackgroundColor(markValue.equals("0") ? whiteColor : colorCode);
                    }
                    // A bis value of "1" renders the verse in italics; anything else resets it to
                    // normal, as recycled rows require.
                    if (bisValue.equals("1")) {
                        adHolderText.setTypeface(null, Typeface.ITALIC);
                    } else {
                        adHolderText.setTypeface(null, Typeface.NORMAL);
                    }
                    // With fontSize 18, numbers become 20 and the text 18; headings use +3 (21)
                    // and comments and notes use −4 (14).
                    if (fontSize > 0) {
                        adHolderNumber.setTextSize(fontSize + 2);
                        adHolderText.setTextSize(fontSize);
                    }
                    if (!numbersShown) {
                        // The number keeps its text, so copy, share and listen still name the verse.
                        adHolderNumber.setVisibility(View.INVISIBLE);
                    }
                    // Tapping a note opens the note editor for this row's verse id.
                    adHolderNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notesManager.openNote(verseLocID);
                        }
                    });
                    // The row's menu icon opens the same long-press menu, since the list is
                    // registered for context menus below.
                    rowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openContextMenu(view);
                        }
                    });
                    rowShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (analytics != null)
                                analytics.logEvent(context, "Verse", "Menu", "Facebook");
                            // Shares the verse as a quote with a store link whose referrer
                            // parameters name the package.
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setQuote(shareText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + Uri.encode("utm_source=app&utm_medium=fb&utm_term=" + getPackageName())));
                            ShareLinkContent shareContent = builder.build();
                            new ShareDialog(GumagawaNagsisisampalataya.this).show(shareContent);
                        }
                    });
                    return view;
                }
            };
            this.verseList.setAdapter(this.verseAdapter);
            // Posted so the selection runs after the current layout pass. Because the header takes
            // position 0, position n lands on the nth verse row; in a chapter listed from verse 1
            // in order, startVerse 5 selects verse 5.
            if (this.startVerse != 0) {
                this.verseList.post(new Runnable() {
                    public void run() {
                        verseList.setSelection(startVerse);
                    }
                });
            }
            // The home icon opens the home screen without finishing this one.
            final ImageView homeIcon = this.findViewById(R.id.home);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(GumagawaNagsisisampalataya.this, HomeActivity.class);
                    startActivity(i);
                }
            });
            // Previous and next navigation buttons.
            final ImageView prevIcon = this.findViewById(R.id.prev);
            final ImageView nextIcon = this.findViewById(R.id.next);
            // The previous icon is grey only at chapter 1 of book 1, where "prev" does nothing.
            prevIcon.setColorFilter(bookId == 1 && chapterNumber.equals(1) ?
                    getResources().getColor(R.color.colorGray) :
                    getResources().getColor(R.color.colorPrimary));
            // The next icon is grey only on the last chapter of the book numbered bookTotal, where
            // "next" does nothing.
            nextIcon.setColorFilter(bookId == bookTotal && chapterNumber.equals(chapterCount) ?
                    getResources().getColor(R.color.colorGray) :
                    getResources().getColor(R.color.colorPrimary));
            prevIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });
            nextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });
            // The sound icon turns black while speech is queued and returns to the primary color
            // when stopped or when an utterance finishes.
            this.soundIcon = this.findViewById(R.id.sound);
            this.soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            this.soundIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    speakChapter(verseAdapter.getCursor());
                }
            });

            this.commentsIcon = this.findViewById(R.id.comments);
            // A commentaries resource of "0" removes the button entirely; otherwise its tint shows
            // the current state.
            if (this.getResources().getString(R.string.commentaries).equals("0")) {
                this.commentsIcon.setVisibility(View.GONE);
            } else {
                if (this.commentsShown) {
                    this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                }
                this.commentsIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toggleComments();
                    }
                });
            }

            // Notes Button
            this.notesIcon = this.findViewById(R.id.notes);
            if (this.getResources().getString(R.string.notary).equals("0")) {
                this.notesIcon.setVisibility(View.GONE);
            } else {
                if (this.notesShown) {
                    this.notesIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.notesIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                }
                this.notesIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toggleNotes();
                    }
                });
            }

            // Numbers Button
            this.numbersIcon = this.findViewById(R.id.numbers);
            // Unlike comments and notes, the numbers button is always present.
            if (this.numbersShown) {
                this.numbersIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            } else {
                this.numbersIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
            }
            this.numbersIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    toggleNumbers();
                }
            });

            // Text Button
            final ImageView fontIcon = this.findViewById(R.id.text);
            fontIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            fontIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Click", "Font");
                    // The font dialog receives the full position so it can reopen this same
                    // chapter and verse.
                    fontDialog.show(startVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });
            // Long presses on rows raise onCreateContextMenu with the pressed row as target.
            this.registerForContextMenu(this.verseList);

            // Tapping a row opens the color sheet when the verse is unmarked and clears its mark
            // when it is marked, then requeries the list either way.
            this.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View content, int position, long id) {
                    RelativeLayout verseHolder = content.findViewById(R.id.ver_holder);
                    TextView verseIdValue = verseHolder.findViewById(R.id.ver_id);
                    String verseId = String.valueOf(verseIdValue.getText());
                    TextView markValue = verseHolder.findViewById(R.id.ver_mark);
                    String verseMark = String.valueOf(markValue.getText());
                    TextView textValue = verseHolder.findViewById(R.id.ver_texto);
                    String verseText = String.valueOf(textValue.getText());
                    TextView numberValue = verseHolder.findViewById(R.id.ver_numero);
                    String verseNumber = String.valueOf(numberValue.getText());
                    // The current background color is passed on as the starting color of the
                    // animation, which also covers the accent-colored daily verse.
                    ColorDrawable curColor = (ColorDrawable) content.getBackground();
                    int colorPos = curColor.getColor();
                    if (verseMark.equals("0")) {
                        showMarkDialog(verseId, position, colorPos, verseNumber, verseText);
                    } else {
                        bible.setMark(verseId, 0);
                        utils.animateBackgroundColor(context, verseHolder, colorPos, whiteColor, 300, dailyFlag);
                        utils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    content.setSelected(true);
                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GumagawaNagsisisampalataya.this);
                }
            });
        }

        this.verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // Two or more characters search within this book and chapter; a single character
                // reloads the whole chapter; an empty or null query keeps the current cursor. For
                // example, "a" shows all verses and "lo" runs searchVerses.
                if (constraint != null && constraint.length() != 0) {
                    if (constraint.length() > 1) {
                        return bible.searchVerses(GumagawaNagsisisampalataya.this.bookId, chapterNumber, constraint.toString());
                    }
                    return bible.getVerses(GumagawaNagsisisampalataya.this.bookId, chapterNumber);
                } else {
                    return verseAdapter.getCursor();
                }
            }
        });

        // Tapping the toolbar title opens the chapter picker, as the list heading does.
        this.titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chapterPicker.show(bookId, chapterCount, bookName);
            }
        });

        // Horizontal swipes on the list move between chapters, and the other gestures show or hide
        // the top menu bar.
        this.verseList.setOnTouchListener(new OnSwipeListener(this) {
            @Override
            public void onPrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onNext() {
                navigateChapter("next");
            }

            @Override
            public void onShowMenu() {
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideMenu() {
                topMenu.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Acts on a long-press menu choice for the pressed row. Three share texts are built up front,
     * one formatted each for Facebook, WhatsApp and general sharing. The cases that change the
     * database requery loader 112 afterwards.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView verseIdValue = verseHolder.findViewById(R.id.ver_id);
        TextView numberValue = verseHolder.findViewById(R.id.ver_numero);
        TextView textValue = verseHolder.findViewById(R.id.ver_texto);
        TextView markValue = verseHolder.findViewById(R.id.ver_mark);
        String verseColor = String.valueOf(markValue.getText());
        String verseId = String.valueOf(verseIdValue.getText());
        String verseNumber = String.valueOf(numberValue.getText());
        String verseText = String.valueOf(textValue.getText());
        String verseFB = this.utils.buildShareText(this.context, "FB", this.bookName, String.valueOf(this.chapterNumber), verseNumber, verseText);
        String shareText = this.utils.buildShareText(this.context, "Other", this.bookName, String.valueOf(this.chapterNumber), verseNumber, verseText);
        String verseWhats = this.utils.buildShareText(this.context, "WA", this.bookName, String.valueOf(this.chapterNumber), verseNumber, verseText);

        switch (selId) {
            case R.id.fav:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Favorites");
                if (this.bible.toggleFavorite(verseId)) {
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Mark");
                ColorDrawable curColor = (ColorDrawable) verseHolder.getBackground();
                int colorPos = curColor.getColor();
                if (verseColor.equals("0")) {
                    showMarkDialog(verseId, position, colorPos, verseNumber, verseText);
                } else {
                    this.bible.setMark(verseId, 0);
                    // Unlike the row tap, this passes 0 in place of dailyFlag to the color
                    // animation.
                    this.utils.animateBackgroundColor(this.context, verseHolder, colorPos, this.whiteColor, 300, 0);
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.share: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                this.startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            }
            case R.id.share_as_img: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share with img");
                Intent shareIntent = new Intent(this.context, VerseActivity.class);
                shareIntent.putExtra("ChapQuant", this.chapterCount);
                shareIntent.putExtra("v_text", verseText);
                shareIntent.putExtra("b_name", this.bookName);
                // The image screen reads the chosen verse's number as an int, as the bottom sheet
                // passes it.
                shareIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                shareIntent.putExtra("c_number", this.chapterNumber);
                shareIntent.putExtra("b_id", this.bookId);
                shareIntent.putExtra("imgBg", this.backgroundImage);
                shareIntent.putExtra("ref", "Verses");
                shareIntent.putExtra("from", "verse");
                shareIntent.setAction(Long.toString(System.currentTimeMillis()));
                this.startActivity(shareIntent);
                // The cases that break instead of returning reach the final return true, so they
                // count as handled too.
                break;
            }
            case R.id.note:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Notes");
                this.notesManager.openNote(Integer.parseInt(verseId));
                break;
            case R.id.face: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Facebook");
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setQuote(verseFB).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + Uri.encode("utm_source=app&utm_medium=fb&utm_term=" + getPackageName())));
                ShareLinkContent shareContent = builder.build();
                new ShareDialog(this).show(shareContent);
                return true;
            }
            case R.id.whats:
                if (this.utils.isWhatsAppInstalled(this.context)) {
                    // A missing WhatsApp activity is caught and ignored, so the item simply does
                    // nothing.
                    try {
                        if (this.analytics != null)
                            this.analytics.logEvent(this.context, "Chapter", "Menu", "Whatsapp");
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, verseWhats);
                        shareIntent.setType("text/plain");
                        this.startActivity(shareIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.listen:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Listen");
                this.speakVerse(verseText, verseNumber);
                return true;
            case R.id.copy: {
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Copy");
                // This copies the formatted share text, while the bottom-sheet copy button copies
                // the bare verse.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    this.utils.showSnackbar(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            }
            default:
                // Items this menu does not know go to the default handling.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates both option menus, wires the search view to this activity and names the current
     * chapter in its hint. Comment, note and number titles switch to their hide forms when the
     * matching display is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.magbigay_espiritu, menu);
        inflater.inflate(R.menu.paanong_kalooban, menu);
        // Searchable configuration and submit wiring are added only when the search service is
        // available.
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        MenuItem mySearchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) mySearchMenuItem.getActionView();
        searchView.setQueryHint(this.getResources().getString(R.string.search_verse) + " " + this.bookName + " " + this.chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem optionsComments = menu.findItem(R.id.comen);
        MenuItem optionsNotes = menu.findItem(R.id.note);
        MenuItem optionsNumbers = menu.findItem(R.id.numbers);
        if (this.commentsShown) {
            optionsComments.setTitle(this.getResources().getString(R.string.menu_hide_com));
        }
        if (this.notesShown) {
            optionsNotes.setTitle(this.getResources().getString(R.string.menu_hide_note));
        }
        if (this.numbersShown) {
            optionsNumbers.setTitle(this.getResources().getString(R.string.hide_num));
        }
        // Expanding search blocks speech and greys the sound icon. Collapsing unblocks it and
        // restarts loader 112, which replaces any filtered cursor with the full chapter.
        MenuItemCompat.setOnActionExpandListener(mySearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GumagawaNagsisisampalataya.this);
                return true;
            }
        });
        return true;
    }

    /**
     * Releases speech, every ad object and the banner WebView, and empties the ad containers
     * before the default teardown.
     */
    @Override
    public void onDestroy() {
        this.stopSpeech();
        if (this.fbNativeAd != null) {
            this.fbNativeAd.destroy();
        }
        if (this.admobNativeView != null) {
            this.admobNativeView.destroy();
        }
        if (this.admobBanner != null) {
            this.admobBanner.destroy();
        }
        if (this.bannerWeb != null) {
            this.bannerWeb.destroy();
        }
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
        }
        if (this.mediaView != null) {
            this.mediaView.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Routes top-menu choices to other screens, the chapter picker, the three display toggles, the
     * font dialog or chapter speech, logging each choice first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selId = item.getItemId();
        Intent itemIntent;
        switch (selId) {
            case R.id.favorites:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Favorites");
                itemIntent = new Intent(this, UnahanKaniya.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.highlighted:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Highlighted");
                itemIntent = new Intent(this, HighlightedActivity.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.notes:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Notes");
                itemIntent = new Intent(this, NagsisihanapKasayahan.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.menu_settings:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Settings");
                }
                itemIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.menu_ads:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Remove ads");
                }
                itemIntent = new Intent(this, RemoveAdsActivity.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.init:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Home");
                itemIntent = new Intent(this, HomeActivity.class);
                this.startActivity(itemIntent);
                return true;
            case R.id.chapters:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterPicker.show(bookId, chapterCount, bookName);
                return true;
            case R.id.numbers:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show numbers");
                toggleNumbers();
                return true;
            case R.id.note:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.comen:
                if (this.analytics != null)
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.text_size:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Text size");
                }
                fontDialog.show(startVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Listen");
                }
                this.speakChapter(verseAdapter.getCursor());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Speech is fully released on pause, not just stopped; onResume builds a new engine.
     */
    @Override
    public void onPause() {
        stopSpeech();
        if (this.utils.canShowAds(this) && this.bannerWeb != null) {
            this.bannerWeb.onPause();
        }
        if (this.admobBanner != null) {
            this.admobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner and WebView, then creates a new TextToSpeech engine with language, voice,
     * pitch and rate from preferences. The engine is always rebuilt here, which pairs with
     * stopSpeech releasing it in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.admobBanner != null) {
            this.admobBanner.resume();
        }
        if (this.utils.canShowAds(this)) {
            if (this.bannerWeb != null)
                this.bannerWeb.onResume();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Language falls back to the tts_lang string resource, and the voice string to null, which
        // skips custom voice selection.
        this.ttsLanguage = sp.getString("pref_audio_lang", this.getString(R.string.tts_lang));
        this.ttsVoices = sp.getString("pref_audio_voices", null);
        this.speechRate = sp.getInt("pref_audio_speed", 0);
        this.speechPitch = sp.getInt("pref_audio_voice", 0);
        // A stored 0 means default: rate 1.1 and pitch 0.8. Otherwise the stored integer is
        // divided by ten, so 15 gives 1.5.
        this.speechRate = this.speechRate == 0 ? 1.1 : (float) this.speechRate / 10f;
        this.speechPitch = this.speechPitch == 0 ? 0.8 : (float) this.speechPitch / 10f;
        // Requests the engine with package "com.google.android.tts"; settings are applied only
        // after onInit reports success.
        this.tts = new TextToSpeech(this.context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        tts.setLanguage(new Locale(ttsLanguage));
                        tts.setPitch((float) speechPitch);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The saved voice is a semicolon-separated string: name, locale such
                            // as "en_US", quality, latency, a network flag, and a bracketed
                            // feature list such as "[a,b]". It needs at least six fields and a
                            // two-part locale; the brackets are cut off before the features are
                            // split on commas.
                            if (ttsVoices != null && ttsVoices.contains(";")) {
                                String[] ttsCols = ttsVoices.split(";");
                                String[] locArray = ttsCols[1].split("_");
                                String[] selAr = ttsCols[5].substring(1, ttsCols[5].length() - 1).split(",");
                                Set<String> ttsFea = new HashSet<>(Arrays.asList(selAr));
                                // "female" contains "male", so it is checked first.
                                if (ttsCols[0].contains("female")) {
                                    ttsFea.add("female");
                                } else if (ttsCols[0].contains("male")) {
                                    ttsFea.add("male");
                                }
                                Voice voiceName = new Voice(ttsCols[0],
                                        new Locale(locArray[0], locArray[1]),
                                        Integer.parseInt(ttsCols[2]),
                                        Integer.parseInt(ttsCols[3]),
                                        Boolean.parseBoolean(ttsCols[4]),
                                        ttsFea);
                                tts.setVoice(voiceName);
                            }
                        }
                        // The rate is set last, after language, pitch and any voice; a
                        // NullPointerException anywhere in this setup is swallowed and leaves the
                        // defaults in place.
                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // The progress listener is attached right after construction, before initialisation
        // finishes.
        this.speechListener = new SpeechListener();
        this.tts.setOnUtteranceProgressListener(this.speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases speech on stop too, so no audio continues after the screen is hidden.
     */
    @Override
    protected void onStop() {
        this.stopSpeech();
        super.onStop();
    }

    /**
     * Marks search as active, which blocks speech, and runs the adapter filter, which calls
     * runQuery with the submitted text.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        this.searchActive = true;
        this.verseAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Queries the provider with the chapter number as the selection and the book id as the
     * sort-order string; for chapter 3 of book 43 that is selection "3" and sortOrder "43". The
     * provider interprets both.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = GinawaAkin.CONTENT_URI;
        String[] projection = null;
        String selection = String.valueOf(this.chapterNumber);
        String[] selectionArgs = null;
        String sortOrder = String.valueOf(this.bookId);
        return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returning false leaves typing to the default handling, so filtering happens only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Drops the adapter's cursor when the loader resets so no stale cursor stays referenced.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.verseAdapter.swapCursor(null);
    }

}
