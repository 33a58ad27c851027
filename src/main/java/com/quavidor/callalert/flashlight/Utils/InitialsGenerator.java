/*
 * Turns a raw caller number into international display form with libphonenumber. generate gets the
 * region from regionFor and parses the number. It returns the input unchanged whenever parsing
 * fails or the result is not a possible number, so the display always has some text.
 */
package com.quavidor.callalert.flashlight.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Display text of a caller's number: the number formatted in international form with
 * libphonenumber, e.g. "+1 555-010-0123", or the number as given when it cannot be formatted.
 */
public class InitialsGenerator {

    private final Context context;

    public InitialsGenerator(Context context) {
        this.context = context;
    }

    /**
     * countryCode is the calling code the call receivers pass ("1"), or an ISO region ("US").
     * When it is empty the region of the network or SIM is used. A number starting with "+"
     * carries its own country code.
     */
    public String generate(String number, String countryCode) {
        if (TextUtils.isEmpty(number)) {
            // Null or empty input comes back as given, so null stays null.
            return number;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, regionFor(context, countryCode));
            // isPossibleNumber checks only the length for the region, not whether the number is
            // assigned, so short codes fall back to the raw text.
            if (!util.isPossibleNumber(parsed)) {
                return number;
            }
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return number;
        }
    }

    /**
     * The region a number without "+" is read in: that of countryCode (a calling code such as
     * "44" or "+44", or an ISO region), else that of the network or SIM; "ZZ" when unknown.
     */
    public static String regionFor(Context context, String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            String code = countryCode.trim();
            // Dropping a leading '+' makes "+44" and "44" resolve the same way.
            if (code.startsWith("+")) {
                code = code.substring(1);
            }
            if (code.matches("[0-9]+")) {
                // Example: "44" gives "GB", and an unknown calling code makes libphonenumber
                // return "ZZ". A run of digits too long for an int throws, which is also mapped to
                // "ZZ".
                try {
                    return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(code));
                } catch (NumberFormatException e) {
                    return "ZZ";
                }
            }
            // Any code that is not all digits is taken as an ISO region and upper-cased, so "us"
            // works. It is not checked against the known regions.
            return code.toUpperCase(Locale.US);
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // The network country is tried first and the SIM's second. Both come back in lower
            // case, hence the upper-casing.
            String iso = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = telephony.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(iso)) {
                return iso.toUpperCase(Locale.US);
            }
        }
        // "ZZ" is libphonenumber's unknown region. Parsing with it succeeds only for numbers
        // starting with "+"; any other number throws, and generate returns the input.
        return "ZZ";
    }
}
