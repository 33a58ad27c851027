/*
 * loadSimData makes its five calls in a fixed order. It works out the number's region first
 * through findRegion, then reads the two operator names. Every value is reported even when
 * unknown, so the callback always receives all five calls. findRegion parses with libphonenumber
 * and uses InitialsGenerator.regionFor to supply a default region for numbers that lack a "+"
 * prefix.
 */
package com.quavidor.callalert.flashlight.Services;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavidor.callalert.flashlight.Utils.InitialsGenerator;

import java.util.List;
import java.util.Locale;

/**
 * Works out what the call overlay shows besides the name: the country of the caller's number
 * (from its region, through libphonenumber) and the name of this phone's SIM and network (from
 * TelephonyManager). Runs at once on the calling thread; unknown values are reported as "".
 */
public class SimDataLoader {
    /** libphonenumber's "no region". */
    private static final String UNKNOWN_REGION = "ZZ";

    /**
     * Used for the telephony service and for regionFor.
     */
    private final Context context;

    public SimDataLoader(Context context) {
        this.context = context;
    }

    /**
     * What loadSimData reports, in this order: onLocation (country name of the number),
     * onRegion (its region code, e.g. "US"), onCarrier (the network operator's name), onSimName
     * (the SIM's operator name, or the network's when the SIM has none), then onComplete.
     */
    public interface SimDataCallback {
        void onLocation(String location);

        void onRegion(String regionCode);

        void onCarrier(String carrierName);

        void onSimName(String simName);

        void onComplete();
    }

    /**
     * number is as received, with or without a leading "+"; code is its country calling code
     * ("44") when known, else "" (a two-letter region code is also accepted).
     */
    public void loadSimData(String number, String code, SimDataCallback callback) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String region = findRegion(number, code);
        // The display name is in the device's default locale: region "DE" gives "Germany" on an
        // English device.
        callback.onLocation(region == null ? "" : new Locale("", region).getDisplayCountry());
        callback.onRegion(region == null ? "" : region);

        String network = "";
        String sim = "";
        if (telephony != null) {
            // If either read throws SecurityException, the value already read is kept and the
            // other stays "", for example a network name with an empty SIM name.
            try {
                network = nonNull(telephony.getNetworkOperatorName());
                sim = nonNull(telephony.getSimOperatorName());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        callback.onCarrier(network);
        // Fallback example: a SIM name of "" with the network "Net1" reports "Net1" to both
        // onCarrier and onSimName.
        callback.onSimName(sim.isEmpty() ? network : sim);
        callback.onComplete();
    }

    /**
     * The region of the number, or null when it cannot be told. A number without "+" is read
     * in the region InitialsGenerator.regionFor gives for the code.
     */
    private String findRegion(String number, String code) {
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number.trim(), InitialsGenerator.regionFor(context, code));
            String region = util.getRegionCodeForNumber(parsed);
            if (region == null) {
                // an unassigned number still tells its country when the code has only one
                List<String> regions = util.getRegionCodesForCountryCode(parsed.getCountryCode());
                // Only a lone match is used; a shared calling code such as 1, which covers several
                // countries, leaves the region null.
                if (regions.size() == 1) {
                    region = regions.get(0);
                }
            }
            // "ZZ" and the non-geographic code (numbers such as +800) both mean no country, so
            // they give null.
            if (region == null || region.equals(UNKNOWN_REGION) || region.equals(PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY)) {
                return null;
            }
            return region;
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static String nonNull(String value) {
        // Trimming makes an all-space SIM name count as empty, so the network name is used
        // instead.
        return value == null ? "" : value.trim();
    }
}
