/*
 * Builds the splash view. The logo and overlay images come from the theme returned by
 * FestivalTheme.getTheme, and the tagline is translated and made visible only when debugging is
 * off. The fragment is shared through a static field that getInstance fills on first use and
 * setInstance replaces.
 */
package obvalin.fragment.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.structure.BaseFragmentX;

/**
 * Splash screen/ loading screen
 */

public class SplashFragment extends BaseFragmentX {


    private static SplashFragment instance;


    public static Fragment getInstance() {
        if (instance == null) {
            instance = new SplashFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tkn_splash, container, false);

        ImageView splashLogo = rootView.findViewById(R.id.imgSplashLogo);
        Constants.FestivalTheme theme = Constants.FestivalTheme.getTheme();
        // Both images are applied as background resources, taken from the same theme object.
        splashLogo.setBackgroundResource(theme.splash_logo);

        ImageView imgOverlay = rootView.findViewById(R.id.imgOverlay);
        imgOverlay.setBackgroundResource(theme.overlay);

        try {

            TextView tvSplashText = rootView.findViewById(R.id.tvSplashText);
            // Translation uses the TextView's own context, since this fragment keeps no activity
            // field.
            tvSplashText.setText(Restring.getTranslatedString(tvSplashText.getContext(), R.string.empowering_fieldforce));
            // With debugging on, visibility is left as the layout set it.
            if (!Config.debugEnabled) {
                tvSplashText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public static void setInstance(Fragment instance1) {
        // The cast rejects any other fragment type with a ClassCastException.
        instance = (SplashFragment) instance1;
    }
}
