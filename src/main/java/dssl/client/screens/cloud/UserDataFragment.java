/*
 * Collects the login e-mail, password and region for registration and hands them to
 * CloudRegistrationFormsViewModel. The view model is taken from the parent fragment, so it is the
 * same instance the forms screen observes. The region is stored in the view model, and the field
 * is filled from it on every new view. The terms line is shown only when Remote Config holds a
 * URL. Submit marks each invalid field and then passes both texts to the view model.
 */
package dssl.client.screens.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.di.modules.DaggerViewModelFactory;

/**
 * The second registration form: the login e-mail, the password and the region, with the link to
 * the terms of use that Remote Config gives.
 */
public class UserDataFragment extends Fragment {
    static final String CONFIG_TERMS_URL = "registration_terms_url";

    @Inject
    DaggerViewModelFactory viewModelFactory;
    @Inject
    FirebaseRemoteConfig remoteConfig;

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, so both injected fields are set before the view
        // is built.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // requireParentFragment throws unless this form sits inside another fragment, here the
        // forms screen's child container.
        CloudRegistrationFormsViewModel viewModel = new ViewModelProvider(requireParentFragment(), viewModelFactory)
                .get(CloudRegistrationFormsViewModel.class);
        TextInputLayout email = view.findViewById(R.id.cloud_registration_email);
        TextInputLayout password = view.findViewById(R.id.cloud_registration_password);

        AutoCompleteTextView region = view.findViewById(R.id.cloud_registration_region);
        RegionAdapter regions = new RegionAdapter(requireContext(), android.R.layout.simple_list_item_1);
        region.setAdapter(regions);
        regions.displayItem(region, viewModel.getRegion());
        region.setOnClickListener(v -> region.showDropDown());
        region.setOnItemClickListener((parent, item, position, id) -> {
            // Stores the chosen region's ISO code, then redraws the field from the stored value
            // rather than from the clicked text.
            viewModel.setRegion(regions.getItem(position).getIsoCode());
            regions.displayItem(region, viewModel.getRegion());
        });

        TextView terms = view.findViewById(R.id.cloud_registration_terms);
        String termsUrl = remoteConfig.getString(CONFIG_TERMS_URL);
        // FirebaseRemoteConfig.getString returns an empty string for an unset key, and that hides
        // the line. The text is set either way.
        terms.setVisibility(termsUrl.isEmpty() ? View.GONE : View.VISIBLE);
        terms.setText(getString(R.string.cloud_registration_terms, termsUrl));

        view.findViewById(R.id.cloud_registration_submit).setOnClickListener(v -> {
            String emailText = email.getEditText().getText().toString();
            String passwordText = password.getEditText().getText().toString();
            // The e-mail is checked after trimming. Each press sets or clears both errors, so a
            // corrected field loses its old message.
            email.setError(CloudRegistrationFormsViewModel.isEmailValid(emailText.trim())
                    ? null : getString(R.string.cloud_registration_email_invalid));
            password.setError(CloudRegistrationFormsViewModel.isPasswordValid(passwordText)
                    ? null : getString(R.string.cloud_registration_password_empty));
            viewModel.submit(emailText, passwordText);
        });
    }
}
