/*
 * Shows the first registration form, where the user picks the account type, and passes the choice
 * to CloudRegistrationFormsViewModel. The individual button selects false and the legal-entity
 * button selects true. Either one moves the shared step to USER_DATA.
 */
package dssl.client.screens.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.di.modules.DaggerViewModelFactory;

/** The first registration form: a private person's or a legal entity's account. */
public class AccountTypeFragment extends Fragment {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to the parent fragment, so this form and the user-data form
        // share one instance and its step and account type; requireParentFragment throws if this
        // fragment is not nested.
        CloudRegistrationFormsViewModel viewModel = new ViewModelProvider(requireParentFragment(), viewModelFactory)
                .get(CloudRegistrationFormsViewModel.class);
        view.findViewById(R.id.account_type_individual).setOnClickListener(v -> viewModel.selectAccountType(false));
        view.findViewById(R.id.account_type_legal_entity).setOnClickListener(v -> viewModel.selectAccountType(true));
    }
}
