/*
 * Runs a flashlight screen with three controls: a sideways-scrolling wheel of twelve modes (steady
 * light, ten blink speeds and SOS), a start button, and three on/off labels read from preferences.
 * The wheel's page position modulo 12 becomes currentMode, and the start button uses it to choose
 * a FlashlightManager call. Moving the wheel while the light is on stops the running pattern and
 * starts the new one. The button sets and clears flashOn and isChecked together, and onDestroy
 * stops whatever is running. The labels refresh when the view is built, on resume and when the
 * settings screen returns.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admodule.ads.AdManager;
import com.quavidor.callalert.flashlight.Activity.Settings;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.prefs.PreferenceHelper;

public class FlashFragmentNew2 extends Fragment
{
    TextView freqText, callToggleText, messageToggleText, notificationToggleText;
    ImageButton startButton;
    LinearLayout settingsLayout;
    /**
     * Set and cleared together with flashOn by the start button; onPageSelected reads this one to
     * decide whether a wheel move restarts the light.
     */
    public boolean isChecked = false;
    FlashlightManager flashlightManager;
    /**
     * Index 0..11 of the centred wheel item: 0 is the steady torch, 1 to 10 are blink speeds and
     * 11 is SOS. It starts at 0, which matches the wheel's starting item.
     */
    private int currentMode = 0;
    private boolean flashOn = false;
    private ViewPager viewPager;
    /**
     * The wheel item currently drawn in bold, kept so the next page change can return it to the
     * normal style.
     */
    private View selectedItemView;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState)
    {
        View rootView = inflater.inflate(R.layout.fragment_flash_view, container, false);
        context = getActivity();
        try
        {
            // Any exception while setting up the camera is swallowed, so the view still inflates
            // and shows its controls.
            flashlightManager = new FlashlightManager(context);
            flashlightManager.initializeFlashlightManager();
        }
        catch (Exception e)
        {

        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView)
    {
        freqText = rootView.findViewById(R.id.text_freq);
        startButton = rootView.findViewById(R.id.btn_start);
        callToggleText = rootView.findViewById(R.id.tv_callonoff);
        messageToggleText = rootView.findViewById(R.id.tv_msgonoff);
        notificationToggleText = rootView.findViewById(R.id.tv_notionoff);
        settingsLayout = rootView.findViewById(R.id.lin_settings);

        viewPager = rootView.findViewById(R.id.selection_wheel_view_pager);
        viewPager.setAdapter(new SelectionWheelAdapter(context, getActivity().getLayoutInflater()));
        // start near the middle of the endless wheel, on a permanent-mode item
        viewPager.setCurrentItem(1073741820);
        // Keeps up to seven pages on each side alive, so the neighbours visible in the padding
        // around the centred page stay laid out instead of blank.
        viewPager.setOffscreenPageLimit(7);
        // Posted because the pager's width is known only after layout.
        viewPager.post(new CenterPaddingTask());
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Posted so it runs after the first layout, when the starting page exists and carries its
        // position tag. The page-change listener is added after setCurrentItem, so it does not
        // report the starting page.
        viewPager.postDelayed(new SelectedItemHighlighter(), 0);

        updateToggleLabels();

        // Start lights the mode the wheel shows: the steady torch, a blink speed or SOS. A wheel
        // move while the light is on switches to the newly selected pattern.
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("TAG", "onClick: sosclick");
                AdManager.handleClick(2);

                // To turn off, the torch goes off first and then any blink or SOS thread is
                // stopped. stopBlink turns the light off again once its thread has ended, so a
                // last toggle from that thread cannot leave the light on.
                if (flashOn)
                {
                    isChecked = false;
                    flashOn = false;
                    startButton.setImageResource(R.drawable.power_off);
                    flashlightManager.turnOffFlashlight();
                    if (flashlightManager.isBlinking())
                    {
                        flashlightManager.stopBlink();
                    }

                }
                else
                {
                    flashOn=true;
                    isChecked = true;
                    startCurrentMode();
                    startButton.setImageResource(R.drawable.power_on);
                }
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), Settings.class);
                // Request code 101 is the one onActivityResult checks. onResume also refreshes the
                // labels, so they catch up after the user returns from settings in either case.
                getActivity().startActivityForResult(intent, 101);
            }
        });
    }


    /**
     * Starts the pattern for currentMode only when nothing is lit or blinking, so a repeated start
     * never launches a second toggling thread. Blink delays drop by 100 ms per step: mode 1 waits
     * 1100 ms between toggles, a 2.2 s on/off cycle, and mode 10 waits 200 ms, a 0.4 s cycle.
     */
    private void startCurrentMode()
    {
        Log.e("TAG", "turnOn:   >> " + flashlightManager.isBlinking() + ">>>> " + flashlightManager.isFlashlightOn());
        if (!flashlightManager.isBlinking() && !flashlightManager.isFlashlightOn())
        {
            switch (currentMode)
            {
                case 0:
                    flashlightManager.turnOnFlashlight();
                    break;
                case 1:
                    flashlightManager.startBlink(1100);
                    break;
                case 2:
                    flashlightManager.startBlink(1000);
                    break;
                case 3:
                    flashlightManager.startBlink(900);
                    break;
                case 4:
                    flashlightManager.startBlink(800);
                    break;
                case 5:
                    flashlightManager.startBlink(700);
                    break;
                case 6:
                    flashlightManager.startBlink(600);
                    break;
                case 7:
                    flashlightManager.startBlink(500);
                    break;
                case 8:
                    flashlightManager.startBlink(400);
                    break;
                case 9:
                    flashlightManager.startBlink(300);
                    break;
                case 10:
                    flashlightManager.startBlink(200);
                    break;
                case 11:
                    flashlightManager.startSOS();
                    break;
                default:
                    Log.e("TAG", "turnOn: " + 1000);
                    flashlightManager.startBlink(1000);
            }
        }
    }

    /**
     * stopBlink both ends the thread and turns the light off, so the plain turn-off is needed only
     * for the steady torch.
     */
    private void stopCurrentMode()
    {

        if (flashlightManager.isBlinking())
        {
            flashlightManager.stopBlink();
        }
        else if (flashlightManager.isFlashlightOn())
        {
            flashlightManager.turnOffFlashlight();
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: " + requestCode + "   >>> " + resultCode);

        if (requestCode == 101)
        {
            updateToggleLabels();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateToggleLabels();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The light does not outlive the screen that switches it.
        stopCurrentMode();
    }


    /**
     * Each flag defaults to true, so a key that was never written shows "on". Enabled labels use
     * the accent colour and disabled ones use gray.
     */
    private void updateToggleLabels()
    {
        boolean callEnabled = PreferenceHelper.getBoolean(context, "RREF_CALL_ONOFF", true);
        boolean smsEnabled = PreferenceHelper.getBoolean(context, "RREF_MES_ONOFF", true);
        boolean notiEnabled = PreferenceHelper.getBoolean(context, "RREF_NOTI_ONOFF", true);

        if (callEnabled)
        {
            callToggleText.setText("on");
            callToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else
        {
            callToggleText.setText("off");
            callToggleText.setTextColor(getResources().getColor(R.color.gray));
        }

        if (smsEnabled)
        {
            messageToggleText.setText("on");
            messageToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else
        {
            messageToggleText.setText("off");
            messageToggleText.setTextColor(getResources().getColor(R.color.gray));
        }

        if (notiEnabled)
        {
            notificationToggleText.setText("on");
            notificationToggleText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        else
        {
            notificationToggleText.setText("off");
            notificationToggleText.setTextColor(getResources().getColor(R.color.gray));
        }
    }
    /**
     * Bolds the centred item at start-up, with its own colour for SOS. Items are found by the
     * Integer tag the adapter stores, which equals the page position.
     */
    class SelectedItemHighlighter implements Runnable
    {
        @Override
        public void run()
        {
            selectedItemView = viewPager.findViewWithTag(viewPager.getCurrentItem());
            if (selectedItemView != null)
            {
                TextView selectedItemText = selectedItemView.findViewById(R.id.selection_wheel_item_text);
                if (currentMode == 11)
                {
                    selectedItemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSOSModeText));
                    selectedItemText.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    selectedItemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSelectedModeText));
                    selectedItemText.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Pads both sides by 42.5% of the pager's width, leaving 15% for the centred page so its
     * neighbours show beside it. For example, a 1000 px pager gets 425 px on each side and a 150
     * px page.
     */
    class CenterPaddingTask implements Runnable
    {
        @Override
        public void run()
        {
            int containerWidth = viewPager.getWidth();
            int horizontalPadding = (int) (containerWidth * 0.425);
            viewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        /**
         * When the button has switched the light on, the old pattern is stopped first so that
         * startCurrentMode's guard lets the new one begin. For example, position 1073741821 gives
         * mode 1, the 1100 ms blink. The previously highlighted item then returns to the normal
         * style, and the new one is bolded, with the SOS colour for mode 11.
         */
        @Override
        public void onPageSelected(int position)
        {
            // Page indices are never negative here, so position % 12 falls in 0..11.
            currentMode = position % 12;
            Log.e("TAG", "onPageSelected: " + currentMode + "  >>>   " + position);
            if (isChecked)
            {

                flashlightManager.initializeFlashlightManager();
                if (currentMode % 2 == 0)
                {

                    stopCurrentMode();
                    Log.e("TAG", "onPageSelected:true " + currentMode);

                }
                else
                {
                    stopCurrentMode();
                    Log.e("TAG", "onPageSelected:false " + currentMode);
                }
                if(flashOn){
                    startCurrentMode();
                }
                else
                {
                    startCurrentMode();
                }
            }


            if (selectedItemView != null)
            {
                ((TextView) selectedItemView.findViewById(R.id.selection_wheel_item_text)).setTextColor(ContextCompat.getColor(context, R.color.colorModeText));
                ((TextView) selectedItemView.findViewById(R.id.selection_wheel_item_text)).setTypeface(null, Typeface.NORMAL);
            }
            // A page that has not been laid out has no view, so the lookup can return null and the
            // highlight is skipped.
            selectedItemView = viewPager.findViewWithTag(position);

            if (selectedItemView != null)
            {
                TextView textView = selectedItemView.findViewById(R.id.selection_wheel_item_text);
                if (currentMode == 11)
                {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorSOSModeText));
                    textView.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorSelectedModeText));
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }


}
