/*
 * Binds "recent app" buttons for a fixed set of navigation and media packages. An installed
 * package gets an opaque icon and a click that launches it; a missing one gets a dimmed icon and,
 * when a plus icon is present, a click that opens a store prompt. launchRecentApp picks an
 * AppDialogs prompt using isLandscapeApp and isInAppList, and some of those prompts switch the
 * audio source to A2DP before the launch runnable stores the package in the recent preferences and
 * starts the app. Icons and display names come from two switch tables keyed by package name, and
 * icons are decoded at a reduced size through decodeSampledResource and calculateInSampleSize. All
 * members are static, and the only persisted state is the recent-preferences file.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.apps.MapAppPackages;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.torlelor.uconnectmobile.view.SquareImageViewByHeight;
import com.torlelor.uconnectmobile.view.TintableImageButton;
import com.torlelor.uconnectmobile.view.TintableImageView;
import com.torlelor.uconnectmobile.waze.WazeManager;
import com.selledor.ecodrive.utils.MessageUtility;

public class NavigationAppHelper
{
	/**
	 * Not used to hold the store prompt; showMarketDialog keeps its dialog in a local reference.
	 */
	private static Dialog marketDialog;

	/**
	 * Writes to the preferences file named by R.string.recent_preferences in mode 0 (private);
	 * commit writes synchronously and its boolean result is ignored.
	 */
	public static void saveRecentPreference(Activity activity, String key, String value)
	{
		Resources resources = activity.getResources();
		SharedPreferences settings =
				activity.getSharedPreferences(resources.getString(R.string.recent_preferences), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

    /**
     * Returns whether the package is installed. The holder must contain views with these ids of
     * the cast types, or the casts throw ClassCastException. The plus icon may be absent, but the
     * icon, the button holder and the text view are used without null checks.
     */
    public static boolean bindRecentAppButton(final Activity activity, View holder, final String packageName,
        final String preferenceKey)
    {
        ImageButton plusIcon = ((TintableImageButton)holder.findViewById(R.id.plus_icon));
        ImageView buttonIcon = ((TintableImageView)holder.findViewById(R.id.button_icon));
        View buttonHolder = holder.findViewById(R.id.button_holder);
        FontTextView buttonText = (FontTextView)holder.findViewById(R.id.recent_app_text);

        if(isAppInstalled(packageName, activity))
        {
            if(plusIcon != null)
                plusIcon.setVisibility(View.GONE);

            // Installed apps are drawn at alpha 255 (opaque); missing ones use 99, about 39%
            // opacity.
            buttonIcon.setImageAlpha(255);
            // The icon is decoded at a reduced size via setAppIcon, unlike the missing-app branch,
            // which loads the drawable at full size.
            setAppIcon(activity, buttonIcon, packageName);

            buttonHolder.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    launchRecentApp(activity, preferenceKey, packageName);
                }
            });

            // The label comes from the switch table in getAppName, so a package that is not listed
            // there shows the literal "Unknown".
            buttonText.setText(getAppName(activity.getApplicationContext(), packageName));

            return true;
        }
        else
        {
            buttonIcon.setImageAlpha(99);
            buttonIcon.setImageDrawable(ContextCompat.getDrawable(activity, getAppIconRes(packageName)));

            // The store prompt click is attached only when the plus icon exists; without it this
            // branch sets no listener on the button holder.
            if(plusIcon != null)
            {
                plusIcon.setVisibility(View.VISIBLE);
                buttonHolder.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showMarketDialog(activity, packageName);
                    }
                });
            }

            buttonText.setText(getAppName(activity.getApplicationContext(), packageName));

            return false;
        }
    }

    private static void showMarketDialog(final Activity activity, final String packageName)
    {
        // The one-element array lets the click listener, which is built before showAppNotInstalled
        // returns, reach the dialog it belongs to, because an anonymous class may only capture
        // effectively final locals.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = AppDialogs.showAppNotInstalled(activity,
            getAppName(activity, packageName), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When offline, a short toast replaces opening the store page; in both cases
                    // the dialog is then dismissed.
                    if(NetworkStatus.isConnected(activity.getApplicationContext()))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                            "market://details?id=" + packageName));
                        activity.startActivity(intent);
                    }
                    else
                        Toast.makeText(activity.getApplicationContext(),
                            activity.getResources().getString(R.string.msg_internet_unavalable),
                            Toast.LENGTH_SHORT).show();

                    dialog[0].dismiss();
                }
            });
        dialog[0].show();
    }

    /**
     * Returns false when the package is not found (the first lookup failure is swallowed silently)
     * or when its resources cannot be loaded; otherwise it reports whether the Configuration of
     * the Resources obtained for that application has a landscape orientation.
     */
    public static boolean isLandscapeApp(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean landscape = false;
        ApplicationInfo applicationInfo = null;

        try
        {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        }
        catch(final PackageManager.NameNotFoundException e)
        {}

        if(applicationInfo != null)
        {
            try
            {
                final Configuration configuration =
                    packageManager.getResourcesForApplication(applicationInfo).getConfiguration();

                if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    landscape = true;
            }
            catch(PackageManager.NameNotFoundException ex)
            {
                MessageUtility.printStackTrace(ex);
            }
        }

        return landscape;
    }

    /**
     * A case-insensitive linear scan of MapAppPackages.MAP_PACKAGES; a null name returns false
     * without scanning.
     */
    public static boolean isInAppList(String packageName)
    {
        if(packageName == null)
            return false;
        else
        {
            for(int i = 0; i < MapAppPackages.MAP_PACKAGES.length; i++)
            {
                if(packageName.equalsIgnoreCase(MapAppPackages.MAP_PACKAGES[i]))
                {
                    return true;
                }
            }

            return false;
        }
    }

	/**
	 * Applies the same installed/missing logic as bindRecentAppButton, but takes the views as
	 * arguments and attaches the click to the holder itself.
	 */
	public static boolean bindRecentAppViews(final Activity activity,
	                                         View holder,
	                                         SquareImageViewByHeight buttonIcon,
	                                         ImageView plusIcon,
	                                         FontTextView buttonText,
	                                         final String packageName,
	                                         final String preferenceKey)
	{
        if(isAppInstalled(packageName, activity))
        {
            if(plusIcon != null)
                plusIcon.setVisibility(View.GONE);

			buttonIcon.setImageAlpha(255);
			setAppIcon(activity, buttonIcon, packageName);

			holder.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					launchRecentApp(activity, preferenceKey, packageName);
				}
			});

			buttonText.setText(getAppName(activity.getApplicationContext(), packageName));

            return true;
        }
        else
        {
			buttonIcon.setImageAlpha(99);
			buttonIcon.setImageDrawable(ContextCompat.getDrawable(activity, getAppIconRes(packageName)));

            if(plusIcon != null)
            {
                plusIcon.setVisibility(View.VISIBLE);
                // A non-clickable plus icon does not consume taps, so they fall through to the
                // holder's listener.
                plusIcon.setClickable(false);
				holder.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showMarketDialog(activity, packageName);
                    }
                });
            }

			buttonText.setText(getAppName(activity.getApplicationContext(), packageName));

            return false;
        }
    }

	/**
	 * Presence is tested by whether getPackageInfo throws NameNotFoundException; the returned
	 * info, and the GET_ACTIVITIES data it would carry, is discarded.
	 */
	public static boolean isAppInstalled(String packageName, Context context)
	{
		PackageManager pm = context.getPackageManager();
		boolean installed = false;

		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			installed = false;
		}

		return installed;
	}

    /**
     * Apps judged landscape go through a confirmation dialog and then a runnable posted to the
     * main looper; every other package is handed to showLaunchAppPrompt with the same key and
     * package.
     */
    public static void launchRecentApp(final Activity activity, final String preferenceKey,
        final String packageName)
    {
        if(isLandscapeApp(activity, packageName))
        {
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The recent preference is stored only when the runnable actually runs, that
                    // is, after the user picks an option in one of the dialogs below.
                    saveRecentPreference(activity, preferenceKey, packageName);

                    // The exact package string compared here is started through
                    // WazeManager.startNavigation instead of a launch intent.
                    if(packageName.equals("com.waze"))
                        WazeManager.getInstance().startNavigation(activity);
                    else
                    {
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                            packageName);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        activity.startActivity(intent);
                    }
                }
            };

            // Posting defers the launch until after the click handler returns, and keeps it on the
            // main thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            // Packages in the map list get a two-choice dialog: the first option launches with the
            // audio source unchanged, and the second switches to A2DP first. Other packages get a
            // warning whose single action always switches to A2DP before launching.
            if(isInAppList(packageName))
            {
                AppDialogs.showTwoChoiceDialog(activity, preferenceKey,
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            handler.post(runnable);
                        }
                    },

                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // setAudioSource is called with a null second argument, and the launch
                            // is posted right after it without waiting for any result.
                            DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, null);
                            handler.post(runnable);
                        }
                    }).show();
            }
            else
            {
                AppDialogs.showExternalAppWarning(activity, preferenceKey,

                    new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, null);
                            handler.post(runnable);
                        }
                    }).show();
            }
        }
        else
            AppDialogs.showLaunchAppPrompt(activity, preferenceKey, packageName);
    }

	/**
	 * Requests about 500x500. For example, a 1024x1024 resource gives an inSampleSize of 2 and is
	 * decoded at 512x512.
	 */
	public static void setAppIcon(Context ctx, ImageView imageView, String appPackageName)
	{
		Bitmap bitmap =
				decodeSampledResource(ctx.getResources(), getAppIconRes(appPackageName), 500, 500);
		imageView.setImageBitmap(bitmap);
	}

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, and 1
     * when the image already fits. For example, with 2000x1500 and a 500x500 request, the halves
     * are 1000 and 750; at 1 both exceed 500, so the size becomes 2; at 2, 1000/2 = 500 is not
     * above 500, so the loop stops and the result is 2, giving a 1000x750 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
        int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }

        return inSampleSize;
    }

	public static Bitmap decodeSampledResource(Resources resources, int resourceID, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds-only decoding, only outWidth and outHeight are filled; no pixels are
		// allocated and the call's return value is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resourceID, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second pass reuses the same options with inSampleSize set, so the decoder subsamples
		// while it reads instead of scaling after a full-size load.
		return BitmapFactory.decodeResource(resources, resourceID, options);
	}

	/**
	 * Any package not listed falls back to the app's own launcher mipmap.
	 */
	public static int getAppIconRes(String appPackageName)
	{
		switch(appPackageName)
        {
            case "com.waze":
                return R.drawable.ic_map_waze;
            case "com.google.android.apps.maps":
                return R.drawable.ic_map_google_maps;
            case "com.here.app.maps":
                return R.drawable.ic_map_here;
            case "com.navfree.android.OSM.ALL":
                return R.drawable.ic_map_navmii;
            case "com.mapswithme.maps.pro":
                return R.drawable.ic_map_maps_me;
            case "com.mapquest.android.ace":
                return R.drawable.ic_map_map_quest;
            case "com.sygic.incar":
                return R.drawable.ic_map_sygic;
            case "cz.aponia.bor3":
                return R.drawable.ic_map_be_on_road;
            case "com.viamichelin.android.viamichelinmobile":
                return R.drawable.ic_map_michelin_navigation;
            case "com.route66.maps5":
                return R.drawable.ic_map_route_66;
            case "net.osmand":
                return R.drawable.ic_map_osmand;
            case "com.alk.copilot.mapviewer":
                return R.drawable.ic_map_copilot_gps;
            case "com.navigon.navigator_select":
                return R.drawable.ic_map_navigon;
            case "deezer.android.app":
                return R.drawable.ic_media_deezer;
            case "tunein.player":
                return R.drawable.ic_media_tunein;
            case "com.spotify.music":
                return R.drawable.ic_media_spotify;
            case "com.google.android.music":
                return R.drawable.ic_media_google_play_music;
            default:
                return R.mipmap.ic_launcher;
        }
	}

	/**
	 * Covers the same package set as getAppIconRes. Listed packages return localized strings,
	 * while the default returns the fixed English literal "Unknown".
	 */
	public static String getAppName(Context context, String appPackageName)
	{
		switch(appPackageName)
        {
            case "com.waze":
                return context.getString(R.string.app_waze);

            case "com.google.android.apps.maps":
                return context.getString(R.string.app_gmaps);

            case "com.here.app.maps":
                return context.getString(R.string.app_here);

            case "com.navfree.android.OSM.ALL":
                return context.getString(R.string.app_navmii);

            case "com.mapswithme.maps.pro":
                return context.getString(R.string.app_maps_me);

            case "com.mapquest.android.ace":
                return context.getString(R.string.app_map_quest);

            case "com.sygic.incar":
                return context.getString(R.string.app_sygic);

            case "cz.aponia.bor3":
                return context.getString(R.string.app_be_on_road);

            case "com.viamichelin.android.viamichelinmobile":
                return context.getString(R.string.app_michelin_gps);

            case "com.route66.maps5":
                return context.getString(R.string.app_route66);

            case "net.osmand":
                return context.getString(R.string.app_osmand);

            case "com.alk.copilot.mapviewer":
                return context.getString(R.string.app_copilot);

            case "com.navigon.navigator_select":
                return context.getString(R.string.app_navigon);

            case "deezer.android.app":
                return context.getString(R.string.app_deezer);

            case "tunein.player":
                return context.getString(R.string.app_tunein);

            case "com.spotify.music":
                return context.getString(R.string.app_spotify);

            case "com.google.android.music":
                return context.getString(R.string.app_google_play_music);

            default:
                return "Unknown";
        }
	}
}
