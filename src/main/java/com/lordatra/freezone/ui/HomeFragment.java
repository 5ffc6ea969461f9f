package com.lordatra.freezone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.adapters.AppCardAdapter;
import com.lordatra.freezone.adapters.FAQItemAdapter;
import com.lordatra.freezone.interfaces.AppItemListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.viewmodel.AppListViewModel;
import com.lordatra.freezone.viewmodel.FAQViewModel;
import com.lordatra.smi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home screen: the app cards and the FAQ topics. A picked card opens its app once sponsored data
 * has answered.
 */
public class HomeFragment extends LordatraBaseFragment implements AppItemListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView appList = rootView.findViewById(R.id.rv_apps);
        RecyclerView faqList = rootView.findViewById(R.id.rv_faqs);
        appList.setLayoutManager(new LinearLayoutManager(getContext()));
        faqList.setLayoutManager(new LinearLayoutManager(getContext()));
        AppCardAdapter appAdapter = new AppCardAdapter(getContext(), this);
        appList.setAdapter(appAdapter);

        ViewModelProvider provider = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()));
        provider.get(AppListViewModel.class).getApps().observe(getViewLifecycleOwner(), apps -> {
            if (apps != null) {
                FreeZoneEngine.getInstance().setAppList(apps);
                appAdapter.setApps(apps);
            }
        });
        provider.get(FAQViewModel.class).getFaqs().observe(getViewLifecycleOwner(), faqs -> {
            if (faqs == null) {
                return;
            }
            List<FAQItemAdapter.FAQGroup> groups = new ArrayList<>();
            for (FAQModel faq : faqs) {
                groups.add(new FAQItemAdapter.FAQGroup(faq.getTopic(),
                        Collections.singletonList(new FAQDescription(faq.getDescription()))));
            }
            faqList.setAdapter(new FAQItemAdapter(groups));
        });
        return rootView;
    }

    @Override
    public void onItemClick(AppModel app) {
        FreeZoneEngine engine = FreeZoneEngine.getInstance();
        engine.launchApp(requireActivity(), app, result -> {
            Intent intent;
            if (engine.isWebApp()) {
                intent = new Intent(requireContext(), WebActivity.class).putExtra("webLink", app.getWebLink());
            } else {
                intent = requireContext().getPackageManager().getLaunchIntentForPackage(app.getAppId());
            }
            if (intent != null) {
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLastItemLoaded(int position, boolean firstLoad) {
        // The whole list has been shown: the next fetch is due in a day.
        FreeZoneEngine.scheduleAppFetch();
    }
}
