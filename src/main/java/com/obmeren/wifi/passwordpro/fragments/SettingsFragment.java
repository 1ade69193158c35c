/*
 * Shows the installed version name and wires two cards: one opens the privacy policy page in a
 * browser, the other opens this app's store listing through a market: link. Both cards act only on
 * click and keep no state.
 */
package com.obmeren.wifi.passwordpro.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmeren.wifi.passwordpro.R;

public class SettingsFragment extends Fragment {

    private View rootView;
    private TextView versionText;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        versionText = view.findViewById(R.id.version_text);

        // Stays empty when the package lookup fails, so the version text is then blank rather than
        // missing.
        String versionName = "";

        try {
            // Flags 0 ask only for the basic package record, which already carries versionName.
            versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setText(versionName);

        view.findViewById(R.id.privacy_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an https URI lets the system choose an app that can show the
                // page.
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://blog.example/2019/03/privacy-policy.html"));

                startActivity(browse);
            }
        });


        view.findViewById(R.id.voting_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme targets a store app, and the id is this app's own package
                // name. Without a store app nothing opens.
                final String applicationId = String.format("market://details?id=%s", getActivity().getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationId));

                // A missing handler for the market scheme is caught and only logged, so the
                // fragment keeps running.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
