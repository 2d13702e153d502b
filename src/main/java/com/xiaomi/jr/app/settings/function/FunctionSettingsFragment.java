package com.xiaomi.jr.app.settings.function;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import org.aspectj.lang.JoinPoint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The catalogue of the app's functions, by category, as the server lists it.
 */
public class FunctionSettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    static final String CATALOG_URL = UrlConstants.API_BASE_URL + "jr/api/function/catalog";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        requestFunctionCatalog(this, null);
    }

    static final void requestFunctionCatalog(FunctionSettingsFragment fragment, JoinPoint joinPoint) {
        ClientHolder.getClient().create(FunctionService.class)
                .fetchFunctions("no-cache", CATALOG_URL)
                .enqueue(new Callback<ApiResponse<FunctionCatalog>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<FunctionCatalog>> call,
                                           Response<ApiResponse<FunctionCatalog>> response) {
                        ApiResponse<FunctionCatalog> body = response.body();
                        if (body != null && body.getSuccess() && body.getValue() != null && fragment.isAdded()) {
                            applyFunctionCatalog(fragment, body.getValue(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<FunctionCatalog>> call, Throwable t) {
                        MifiLog.w("FunctionSettings", "function catalog failed: " + t);
                    }
                });
    }

    /**
     * One category per server category, with its functions as items.
     */
    static final void applyFunctionCatalog(FunctionSettingsFragment fragment, FunctionCatalog catalog, JoinPoint joinPoint) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        screen.removeAll();
        if (catalog.categories == null) {
            return;
        }
        for (FunctionCategory category : catalog.categories) {
            PreferenceCategory group = new PreferenceCategory(fragment.requireContext());
            group.setKey(category.id);
            group.setTitle(category.name);
            screen.addPreference(group);
            if (category.items == null) {
                continue;
            }
            for (FunctionItem item : category.items) {
                Preference preference = new Preference(fragment.requireContext());
                preference.setKey(item.id);
                preference.setTitle(item.name);
                group.addPreference(preference);
            }
        }
    }
}
