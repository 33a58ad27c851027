/*
 * Shows a caller-ID overlay while a call rings. Once overlay permission is confirmed, it inflates
 * the dialog layout, binds its views and starts a coloured ripple. It then fills in the name from
 * local contacts or a remote lookup, loads location and SIM name, and refreshes an elapsed-time
 * label every second. The views and the ripple are shared fields that later steps and async
 * callbacks write into, so binding must come first. dismiss stops the timer and removes the
 * window. Separately, a number that DateFormatter reports as blocked has its ringing call ended.
 */
package com.quavidor.callalert.flashlight.overlay;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Services.CallerLookupApi;
import com.quavidor.callalert.flashlight.Services.SimDataLoader;
import com.quavidor.callalert.flashlight.Utils.ContactLookup;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Utils.InitialsGenerator;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.shaperipplelibrary.ShapeRipple;
import com.quavidor.callalert.flashlight.shaperipplelibrary.shape.CircleRippleShape;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomingCallDialog {
    private final Context context;
    private final OverlayWindow windowHelper;
    private final LetterTileProvider avatarDrawer;
    /**
     * Pixel size of R.dimen.letter_tile_size, used as both the width and the height of every
     * generated avatar tile.
     */
    private final int avatarSize;
    private final InitialsGenerator initialsGenerator;
    /**
     * These view fields stay null until showIncomingCall passes the permission check and bindViews
     * runs.
     */
    TextView nameView;
    TextView locationView;
    TextView numberView;
    TextView simNameView;
    TextView lastCallView;
    private ViewGroup dialogView;
    private ShapeRipple ripple;
    private ImageView closeButton;
    private ImageView profileImage;
    private CallerLookupApi lookupService;
    /**
     * Start time given to showIncomingCall; the one-second refresh measures elapsed time from it.
     */
    private Date callDate;
    // Runs the elapsed-time refresh; dismiss stops it.
    private final Handler timeHandler = new Handler();

    public IncomingCallDialog(Context context) {
        this.context = context;
        windowHelper = new OverlayWindow(context);
        avatarDrawer = new LetterTileProvider(context);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        initialsGenerator = new InitialsGenerator(context);
    }

    /**
     * On API 23 and up, without the draw-over-other-apps permission, this opens the system
     * settings screen for this package and returns false. FLAG_ACTIVITY_NEW_TASK lets that launch
     * work from a non-Activity context. Older versions, or a null context, return true.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            } else
                return true;
        } else
            return true;
    }

    public void showIncomingCall(final String number, String countryCode, Date sinceTime) {
        // When permission is missing, nothing is shown for this call. setCallerInfo may stop the
        // ripple and write to the views, so bindViews and setupRipple must come before it.
        if (checkOverlayPermission()) {
            windowHelper.show(R.layout.incoming_dialog_layout);
            dialogView = windowHelper.getOverlayView();
            this.callDate = sinceTime;

            bindViews();
            setupRipple();
            setCallerInfo(number, countryCode);
            loadCallerDetails(number, countryCode);
        }
        // Runs whether or not the overlay was shown, so a blocked number's call is ended even
        // without overlay permission.
        if(DateFormatter.isBlocked(number)){
            DateFormatter.endRingingCall(context);
            Toast.makeText(context,"Blocked",Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        closeButton = (ImageView) dialogView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        profileImage = (ImageView) dialogView.findViewById(R.id.ivProfile);
        nameView = (TextView) dialogView.findViewById(R.id.tvName);
        locationView = (TextView) dialogView.findViewById(R.id.tvLocation);
        numberView = (TextView) dialogView.findViewById(R.id.tvNumber);
        simNameView = (TextView) dialogView.findViewById(R.id.tvSimName);
        lastCallView = (TextView) dialogView.findViewById(R.id.tvLastCall);

        // Starts the refresh loop once per showing; each tick posts the next one.
        scheduleTimeUpdate();
    }

    /**
     * Reposts itself every 1000 ms until dismiss, refreshing the elapsed-time text. timeHandler is
     * bound to the Looper of the thread that built this dialog. callDate must be non-null by the
     * first tick.
     */
    protected void scheduleTimeUpdate(){
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first elapsed-time text appears one second after binding; until then the
                // label keeps its layout text.
                String delta = DateFormatter.formatElapsed(callDate.getTime());
                lastCallView.setText(delta);
                scheduleTimeUpdate();
            }
        },1000);
    }

    protected void setupRipple() {
        ripple = (ShapeRipple) dialogView.findViewById(R.id.ripple);

        ripple.setRippleShape(new CircleRippleShape());
        ripple.setEnableRandomColor(true);
        List<Integer> colorList = new ArrayList<Integer>();
        colorList.add(ContextCompat.getColor(context, R.color.swipe_color1));
        colorList.add(ContextCompat.getColor(context, R.color.swipe_color2));
        ripple.setRippleRandomColors(colorList);
        // The ripple keeps animating until a contact or a lookup result calls stopRipple.
        ripple.startRipple();
    }

    protected void setCallerInfo(String number, String countryCode) {
        try {
            // dismiss does not return from this method, so the steps below still run on the bound
            // views.
            if (TextUtils.isEmpty(number)) {
                dismiss();
            }
        } catch (Exception e) {
        }
        // Until a real name arrives, both labels show what InitialsGenerator builds from number
        // and countryCode.
        numberView.setText(initialsGenerator.generate(number, countryCode));
        if (number != null && !number.equalsIgnoreCase("")) {
            nameView.setText(initialsGenerator.generate(number, countryCode));
        }
        try {
            // A local contact name wins and stops the ripple. No contact, or an exception from the
            // lookup, falls through to the remote lookupCaller.
            String contactName = ContactLookup.findContactName(context, number);
            if (contactName != null) {
                nameView.setText(contactName);
                ripple.stopRipple();
            } else {
                lookupCaller(number, countryCode);
            }
        } catch (Exception e) {
            lookupCaller(number, countryCode);
        }

    }

    /**
     * SimDataLoader reports through callbacks. A non-empty location is shown and an empty one
     * hides that label; a non-empty SIM name is shown and an empty one hides its label. The
     * carrier, region and completion callbacks do nothing.
     */
    protected void loadCallerDetails(String number, String countryCode) {
        SimDataLoader simDataLoader = new SimDataLoader(context);
        simDataLoader.loadSimData(number, countryCode, new SimDataLoader.SimDataCallback() {
            @Override
            public void onLocation(String location) {
                if (!location.equalsIgnoreCase("")) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(location);
                } else {
                    locationView.setVisibility(View.GONE);
                    locationView.setText("");
                }
            }

            @Override
            public void onCarrier(String carrierName) {

            }

            @Override
            public void onRegion(String regionCode) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSimName(String simName) {
                if (!simName.equalsIgnoreCase("")) {
                    simNameView.setText(simName);
                } else {
                    simNameView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates a new CallerLookupApi on each call and keeps it in lookupService, so the listener
     * can compare apiTag with its tag fields. The listener is set before lookupNumber starts the
     * request, which is sent with index 0. Responses are told apart by apiTag: whosThatTag,
     * showCallerTag, or any other tag.
     */
    protected void lookupCaller(String number, String countryCode) {
        //call API calls
        lookupService = new CallerLookupApi();
        lookupService.setListener(new CallerLookupApi.LookupListener() {
            @Override
            public void onResponse(int statusCode, Header[] arrayOfHeader, byte[] responseBody, String countryCode, String number, int apiIndex, String apiTag) {
                // Expects a JSON object whose status.code is "0", plus a data array. The first
                // item's title becomes the name, with no image. Any other code, a missing key or
                // invalid JSON shows the default name.
                if (apiTag.equalsIgnoreCase(lookupService.whosThatTag)) {
                    try {
                        String responce = new String(responseBody);
                        JSONObject obj = new JSONObject(responce);
                        JSONObject statusObj = obj.getJSONObject("status");
                        String stausCode = statusObj.getString("code");
                        if (stausCode.equalsIgnoreCase("0")) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String title = jsonObject.getString("title");
                            setProfile(title, "");
                            ripple.stopRipple();
                            onNoResult(0, countryCode, number);
                        } else {
                            setDefaultName();
                        }
                    } catch (Exception e) {
                        setDefaultName();
                    }
                } else if (apiTag.equalsIgnoreCase(lookupService.showCallerTag)) {
                    String strResult = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        String name = jsonObj.getString("name");
                        String image = jsonObj.getString("image");
                        setProfile(name, image);
                        ripple.stopRipple();
                        onNoResult(0, countryCode, number);

                    } catch (Exception e) {
                        setDefaultName();
                    }
                } else {
                    String strResult = new String(responseBody);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        String statuscode = jsonObj.getString("status_code");
                        // status_code "1" carries info.name and info.image. An empty name is
                        // turned into "null", so setProfile keeps the number-based text. Code "2"
                        // and every other code show the default name.
                        if (statuscode.equalsIgnoreCase("1")) {
                            JSONObject infoobj = jsonObj.getJSONObject("info");
                            String name = infoobj.getString("name");
                            String imagr_url = infoobj.getString("image");
                            Log.d("APIRESPONCE", "CALL OUR API RESPONCE  Number :- " + number + " Found Name :- " + name);
                            if (name.equalsIgnoreCase("")) {
                                name = "null";
                            }
                            setProfile(name, imagr_url);
                            ripple.stopRipple();
                        } else if (statuscode.equalsIgnoreCase("2")) {
                            setDefaultName();
                        } else {
                            setDefaultName();
                        }

                    } catch (Exception e) {
                        setDefaultName();
                    }
                }

            }

            // A failure changes nothing on screen: the placeholder text stays and the ripple keeps
            // running.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int apiIndex, String countryCode, String number) {

            }

            // Empty here, so the calls to onNoResult in the branches above have no visible effect.
            @Override
            public void onNoResult(int statusCode, String countryCode, String number) {

            }

            // The literal string "null" marks a missing name. With no image URL the avatar is
            // drawn from the name's initials. Otherwise the image is loaded through the Picasso
            // chain, and its callback's onError() draws the same initials tile. number and countryCode
            // here are the arguments of lookupCaller.
            public void setProfile(final String name, final String image) {
                if (!name.equalsIgnoreCase("null")) {
                    nameView.setText(name);
                    ripple.stopRipple();
                } else {
                    nameView.setText(initialsGenerator.generate(number, countryCode));
                }
                try {
                    if (TextUtils.isEmpty(image)) {
                        try {
                            if (name != null) {
                                String[] splits = name.split(" ");
                                setInitialsImage(splits, 1, profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // Picasso loads the URL asynchronously into profileImage; only a load
                        // failure replaces the image with the initials tile.
                        Picasso.with(context)
                                .load(image)
                                .into(profileImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        try {
                                            if (name != null) {
                                                String[] splits = name.split(" ");
                                                setInitialsImage(splits, 1, profileImage);
                                            } else {
                                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e) {
                                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {

                }
            }

            // Shows the number-based text from InitialsGenerator and leaves the ripple running.
            public void setDefaultName() {
                nameView.setText(initialsGenerator.generate(number, countryCode));
            }
        });
        lookupService.lookupNumber(context, countryCode, number, 0);
    }

    /**
     * Draws the avatar from the words of a name. A first character that is a digit or '+' gives a
     * tile keyed only by colorKey. Otherwise two words give two initials ("Red Oak" gives "RO")
     * and one word gives one. An empty array, or any exception, shows the default user icon.
     * Callers pass colorKey 1.
     */
    private void setInitialsImage(String[] splits, int colorKey, ImageView imageView) {
        if (splits.length > 0) {
            try {
                if (splits[0].length() > 0) {
                    char firstChar = splits[0].charAt(0);
                    if ((('0' <= firstChar && firstChar <= '9') || firstChar == '+')) {
                        try {
                            // A leading digit or '+' gives a tile with no letters that depends
                            // only on colorKey, which is "1" for the current callers.
                            imageView.setImageBitmap(avatarDrawer.getNumberTile(colorKey + "", avatarSize, avatarSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // Builds a new LetterTileProvider on each call, while number tiles use the
                        // shared avatarDrawer.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap avater = null;
                        if (splits.length >= 2 && splits[0].length() > 0 && splits[1].length() > 0) {
                            avater = tileProvider.getLetterTile(String.valueOf(splits[0].charAt(0)) + String.valueOf(splits[1].charAt(0)), colorKey + "", avatarSize, avatarSize);
                        } else if (splits[0] != null && splits[0].length() > 0) {
                            avater = tileProvider.getLetterTile(String.valueOf(splits[0].charAt(0)), colorKey + "", avatarSize, avatarSize);
                        } else if (splits[1] != null && splits[1].length() > 0) {
                            splits[1].replaceAll(" ", "");
                            avater = tileProvider.getLetterTile(String.valueOf(splits[1].charAt(0)), colorKey + "", avatarSize, avatarSize);
                        } else {
                            avater = tileProvider.getLetterTile("##", colorKey + "", avatarSize, avatarSize);
                        }
                        imageView.setImageBitmap(avater);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    public void dismiss() {
        // Passing null removes every pending runnable and message on timeHandler, which ends the
        // self-reposting refresh; the overlay window is removed after that.
        timeHandler.removeCallbacksAndMessages(null);
        windowHelper.dismiss();
    }
}
