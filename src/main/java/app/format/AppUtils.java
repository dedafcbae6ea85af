/*
 * Static helpers shared by the screens. They cover Indonesian-locale formatting of money and of
 * timestamps in the server's yyyy/MM/dd HH:mm:ss form, BCrypt hashing of passwords and PINs, and
 * AES encryption under the two public key fields. They also check location providers and running
 * services, hide the soft keyboard and show the standard alert dialogs that network callbacks use.
 * Date helpers create new SimpleDateFormat objects on each call, so no formatter is shared between
 * calls.
 */
package app.format;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import org.mindrot.jbcrypt.BCrypt;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /**
     * Formats a whole rupiah amount with the in-ID currency format, dot grouping and no fraction
     * digits, so 1500000 comes out in three-digit dot groups with no decimals. A null Price throws
     * NullPointerException at longValue.
     */
    public static String formatCurrency(final Long Price) {
        final Locale localeID = new Locale("in", "ID");
        final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
        formatRupiah.setGroupingUsed(true);
        formatRupiah.setMaximumFractionDigits(0);
        return formatRupiah.format((double) Price.longValue());
    }

    /**
     * Produces a BCrypt hash at cost 13, i.e. 2^13 key-expansion rounds, with a fresh random salt
     * per call, so hashing the same input twice gives different strings and each call takes
     * noticeable time.
     */
    public static String hashPassword(String password) {
        return BCrypt.hashpw(password, BCrypt.gensalt(13));
    }

    /**
     * True only when the parsed time lies strictly after now; a string that does not match
     * yyyy/MM/dd HH:mm:ss is logged and counts as not in the future.
     */
    public static boolean isFutureDate(String formattedDate) {
        final Locale localeID = new Locale("in", "ID");
        final DateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final DateFormat outputFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", localeID);

        final Date currDate = new Date();
        try {
            return currDate.before(inputFormat.parse(formattedDate));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts whole days from now to orderTime and drops the remainder: a gap of 90,061,000 ms
     * prints 1 days, 1 hours, 1 minutes, 1 seconds and returns 1. A past orderTime gives a
     * negative count, and an unparsable one returns 0, the same as a time less than a day ahead.
     */
    public static long daysUntil(final String orderTime) {

        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date d1;
        Date d2;

        // Now is formatted and parsed back so it loses its milliseconds, matching the second
        // precision of orderTime.
        final String currentString =
                format.format(new Date());

        try {
            d1 = format.parse(currentString);
            d2 = format.parse(orderTime);
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

            return diffDays;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String aesKeyPrimary = "AES_KEY_PRIMARY_PLACEHOLDER_0001";
    public static String aesKeySecondary = "AES_KEY_SECONDARY_PLACEHOLDER_02";

    /**
     * Encrypts the UTF-8 bytes of message with AES/ECB/PKCS5Padding under the bytes of
     * aesKeyPrimary, whose length sets the AES key size and so must be 16, 24 or 32 bytes. Output
     * is padded to a multiple of 16, so a 20-byte message gives 32 bytes; any error is logged and
     * null is returned.
     */
    public static byte[] encryptAes(String message) {
        try {
            byte[] key = aesKeyPrimary.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            return cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as encryptAes but keyed with aesKeySecondary; callers choose the key by choosing the
     * method.
     */
    public static byte[] encryptAesSecondary(String message) {
        try {
            byte[] key = aesKeySecondary.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            return cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects the output pattern of formatDate; REVERSE ignores the input and returns the current
     * time in server format.
     */
    public enum DateFormatType {
        TIME,
        DATE,
        REVERSE,
        MONTH_YEAR
    }

    /**
     * Turns a server timestamp into weekday, day, month name and year in Indonesian; returns null
     * when the input does not parse.
     */
    public static String formatDayDate(String formattedDate) {
        final Locale localeID = new Locale("in", "ID");
        final DateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final DateFormat outputFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", localeID);

        try {
            return outputFormat.format(inputFormat.parse(formattedDate));
        } catch (final Exception ex) {
            return null;
        }
    }

    public static String formatDate(final String formattedDate, final DateFormatType type) {
        final Locale localeID = new Locale("in", "ID");
        final DateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final DateFormat outputFormat;

        // DATE gives day, month name and year; TIME gives hour.minute with a dot; MONTH_YEAR falls
        // to the default, which is the date plus the time.
        switch (type) {
            case DATE:
                outputFormat = new SimpleDateFormat("dd MMMM yyyy", localeID);
                break;

            case TIME:
                outputFormat = new SimpleDateFormat("HH.mm", localeID);
                break;

            case REVERSE:
                return inputFormat.format(new Date());

            default:
                outputFormat = new SimpleDateFormat("dd MMMM yyyy HH.mm", localeID);
                break;
        }
        try {
            return outputFormat.format(inputFormat.parse(formattedDate));
        } catch (final Exception ex) {
            return null;
        }
    }

    public static String formatMonthYear(final Date date, DateFormatType type) {
        final Locale localeID = new Locale("in", "ID");
        final DateFormat outputFormat = new SimpleDateFormat("MMMM yyyy", localeID);
        return outputFormat.format(date);
    }

    /**
     * Minute-precision stamp with no separators, twelve digits long, in the device's default time
     * zone.
     */
    public static String currentTimestamp() {
        final Date date = new Date();
        return new SimpleDateFormat("yyyyMMddHHmm").format(date);
    }

    /**
     * Returns true only when both the GPS and the network location providers are on; either one
     * alone gives false.
     */
    public static boolean isGpsEnabled(final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean result = (gps_enabled && network_enabled);
        Log.e("GPS CHECK", network_enabled + "\n" + gps_enabled);

        return result;
    }

    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks the class name up among the services the system lists as running; on recent Android
     * versions getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(final Class<?> serviceClass, Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards to showConnectionError, so both names show the same dialog.
     */
    public static void showConnectionErrorDialog(final Context context) {
        showConnectionError(context);
    }

    /**
     * Shows the server's error text in a dialog that can only be closed with its button.
     */
    public static void showRequestError(final Context context, final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setTitle("Request Gagal");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.show();
    }

    public static void showConnectionError(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pemberitahuan");
        builder.setMessage("Gagal memproses permintaan, silahkan periksa koneksi internet anda dan coba sesaat lagi.");
        builder.setNeutralButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same dialog as showConnectionError, but the caller's listener decides what the button does.
     */
    public static void showConnectionErrorWithListener(final Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pemberitahuan");
        builder.setMessage("Gagal memproses permintaan, silahkan periksa koneksi internet anda dan coba sesaat lagi.");
        builder.setNeutralButton("Oke", listener);
        builder.show();
    }

    /**
     * Fixed notice that the chosen service is not offered yet.
     */
    public static void showUnavailableDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Oops");
        builder.setMessage("Maaf Layanan ini belum tersedia");
        builder.setNeutralButton("Oke", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
