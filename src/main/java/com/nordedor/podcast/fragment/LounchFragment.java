/*
 * Runs the startup chain of the app and then replaces itself with the first content screen. Once
 * the view is bound, a background task reads the advertising ID into RadioApplication. Its result
 * starts a Retrofit chain: the audio content request stores its body in MainActivity, then the
 * public IP is looked up, then the device is registered, and finally openMainApp picks a fragment
 * from the content's flags. Each step starts only from the callback of the step before, so the
 * order is fixed. A failed or empty audio content response stops the chain and shows the no-data
 * view, and the retry button restarts it from the advertising ID.
 */
package com.nordedor.podcast.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.RadioApplication;
import com.nordedor.podcast.domain.AudioContent;
import com.nordedor.podcast.domain.Ip;
import com.nordedor.podcast.service.DeviceService;
import com.nordedor.podcast.service.IpService;
import com.nordedor.podcast.service.RadioService;
import com.nordedor.podcast.service.ServiceFactory;
import com.nordedor.podcast.service.request.DeviceRequest;
import com.nordedor.podcast.service.util.IpServiceFactory;
import com.nordedor.podcast.service.util.Keys;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LounchFragment extends Fragment {

    /* ------------------------------------------------------------------------------------------ */
    /* View objects                                                                               */
    /* ------------------------------------------------------------------------------------------ */

    private ConstraintLayout content;
    /**
     * noData and content are swapped (content gone, noData visible) when the audio content request
     * fails, returns no body, or its handling throws.
     */
    private ConstraintLayout noData;
    /**
     * Covers the screen while requests run; retry shows it again and each audio content callback
     * hides it.
     */
    private RelativeLayout loading;
    private Button retry;

    /* ------------------------------------------------------------------------------------------ */
    /* Construct Methods                                                                          */
    /* ------------------------------------------------------------------------------------------ */

    public LounchFragment() {
        // Required empty public constructor
    }

    public static LounchFragment newInstance() {
        return new LounchFragment();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Overriding methods                                                                         */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_launch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);
        loading = view.findViewById(R.id.loading);

        retry = view.findViewById(R.id.retry);
        // Retry restarts the whole chain from the advertising ID step, so a second attempt also
        // re-reads the ID and registers the device again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                getAdvertisingId();
            }
        });

        // The chain runs once per view creation, so a recreated view starts it again.
        getAdvertisingId();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Utils                                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    private void getAdvertisingId(){
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
        // it runs in doInBackground; onPostExecute, back on the main thread, records the result
        // and moves on.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String advertisingId = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(RadioApplication.getAppContext());
                    // Three outcomes reach onPostExecute: the ID string, "NOT ENABLE" when the
                    // user limits ad tracking, or null when the lookup threw.
                    advertisingId =  info.isLimitAdTrackingEnabled() ? "NOT ENABLE" : info.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertisingId;
            }
            @Override
            protected void onPostExecute(String advertisingId){
                // Null and the "NOT ENABLE" marker both count as disabled and store an empty ID.
                // Downstream code therefore sees either a real ID with the flag true, or "" with
                // the flag false.
                if (advertisingId == null || advertisingId.equals("NOT ENABLE")){
                    RadioApplication.setAdvertisingIdEnable(false);
                    RadioApplication.setAdvertisingId("");
                }else{
                    RadioApplication.setAdvertisingIdEnable(true);
                    RadioApplication.setAdvertisingId(advertisingId);
                }
                // The audio content request runs in every case, so a missing advertising ID never
                // blocks startup.
                getAudioContent();
            }
        };
        task.execute();
    }

    /**
     * A non-null body goes to MainActivity before getCurrentIP runs, because openMainApp later
     * reads flags and resources from it.
     */
    private void getAudioContent(){
        RadioService service = ServiceFactory.RADIO_SERVICE.create();
        Call<AudioContent> call = service.getAudioContent();

        call.enqueue(new Callback<AudioContent>() {
            @Override
            public void onResponse(Call<AudioContent> call, Response<AudioContent> response) {
                // The catch also covers a detached fragment, where getActivity() is null and
                // setAudioContent throws; that case also ends in the no-data view.
                try {
                    if (response.body()!=null){
                        ((MainActivity)getActivity()).setAudioContent(response.body());
                        getCurrentIP();
                    }else{
                        content.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    content.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
                // The loading overlay is hidden on every response, including the no-data branch.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AudioContent> call, Throwable t) {
                // On network failure the loading overlay is hidden too, and the retry button is
                // the only way forward.
                content.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The public IP is only stored in MainActivity. A missing body or a network failure still
     * proceeds to launchDeviceService, so the IP is optional.
     */
    private void getCurrentIP(){
        IpService service = IpServiceFactory.IP_SERVICE.create();
        Call<Ip> call = service.getPublicIp();

        call.enqueue(new Callback<Ip>() {
            @Override
            public void onResponse(Call<Ip> call, Response<Ip> response) {
                // A screen left or rotated meanwhile has no activity; its successor runs the chain.
                if (getActivity() == null) return;
                if (response.body()!=null){
                    ((MainActivity)getActivity()).setIp(response.body().getIp());
                }
                launchDeviceService();
            }

            @Override
            public void onFailure(Call<Ip> call, Throwable t) {
                //Do nothing;
                launchDeviceService();
            }
        });
    }

    /**
     * Registers the device with the stored advertising ID ("" when disabled) and the RADIO_ID key
     * constant. The server's answer is ignored, and both callbacks open the main app. Within this
     * document it is reached only after setAudioContent, which openMainApp relies on.
     */
    public void launchDeviceService() {
        DeviceService service = ServiceFactory.DEVICE_SERVICE.create();
        Call<Void> call = service.storeDevice(new DeviceRequest(RadioApplication.getAdvertisingId(), Keys.SharedPreferenceKeys.RADIO_ID));

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                openMainApp();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                openMainApp();
            }
        });
    }


    /**
     * Chooses the first screen from the app flags, in priority order: discover, then radio, then
     * podcasts. A flag counts only when it equals "1", and null means off. The screen changes even
     * when the app was left meanwhile, so the user comes back to it.
     */
    private void openMainApp() {
        if (getActivity() == null) return;
        // Example: a discover flag of null and a radio flag of "1" with three radios select
        // RadiosFragment. If the radio flag is "0" as well, the podcast branch is taken.
        if (((MainActivity)getActivity()).getAudioContent().getApp().getFlag_discover()!=null
                && ((MainActivity)getActivity()).getAudioContent().getApp().getFlag_discover().equals("1")){
            // Only the discover transaction is wrapped, so an exception there is swallowed and the
            // bottom bar is still shown.
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, DiscoverFragment.newInstance(), "DiscoverFragment")
                        .commitAllowingStateLoss();
            }catch (Exception e){
                //Do nothing
            }
        }else if (((MainActivity)getActivity()).getAudioContent().getApp().getFlag_radio()!=null
                && ((MainActivity)getActivity()).getAudioContent().getApp().getFlag_radio().equals("1")){
            // More than one radio opens the list. Otherwise the radio at index 0 opens its songs
            // directly, so this branch expects at least one radio.
            if (((MainActivity)getActivity()).getAudioContent().getResources().getRadios().size()>1){
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, RadiosFragment.newInstance(), "RadiosFragment")
                        .commitAllowingStateLoss();
            }else{
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, RadioSongsFragment.newInstance((MainActivity)getActivity(), ((MainActivity)getActivity()).getAudioContent().getResources().getRadios().get(0), ""), "RadioSongsFragment")
                        .commitAllowingStateLoss();
            }
        }else{
            // Podcasts follow the same rule: more than one opens the list, otherwise the first
            // podcast's episodes open with null for the last two arguments. This branch is also
            // the fallback when neither flag is "1".
            if (((MainActivity)getActivity()).getAudioContent().getResources().getPodcasts().size()>1){
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, PodcastFragment.newInstance(), "PodcastFragment")
                        .commitAllowingStateLoss();
            }else{
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, PodcastEpisodesFragment.newInstance((MainActivity)getActivity(), ((MainActivity)getActivity()).getAudioContent().getResources().getPodcasts().get(0), null, null), "PodcastEpisodesFragment")
                        .commitAllowingStateLoss();
            }
        }
        ((MainActivity) getActivity()).showBottomAppBar();
    }

}
