/*
 * Plain JUnit checks of AppUtils formatting and encryption. Currency and date results are compared
 * with their expected Indonesian text. Each AES method's output is decrypted here with the
 * matching AppUtils key, which shows that it round-trips.
 */
package app.format;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void formatsRupiah() {
        // 15000 is written with a dot as the thousands separator and no space after the currency
        // prefix.
        assertEquals("Rp15.000", AppUtils.formatCurrency(15000L));
    }

    @Test
    public void formatsDatesInIndonesian() {
        String date = "2021/03/05 14:07:00";
        assertEquals("05 Maret 2021", AppUtils.formatDate(date, AppUtils.DateFormatType.DATE));
        // The time form separates hours and minutes with a dot, not a colon.
        assertEquals("14.07", AppUtils.formatDate(date, AppUtils.DateFormatType.TIME));
        assertEquals("Jumat, 05 Maret 2021", AppUtils.formatDayDate(date));
    }

    @Test
    public void bothAesEncryptionsDecryptWithTheirKeys() throws Exception {
        assertEquals("rahasia123", decrypt(AppUtils.encryptAes("rahasia123"), AppUtils.aesKeyPrimary));
        assertEquals("123456", decrypt(AppUtils.encryptAesSecondary("123456"), AppUtils.aesKeySecondary));
    }

    private static String decrypt(byte[] data, String key) throws Exception {
        // Decrypting only works if the AppUtils methods encrypt with this same transformation.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // key.getBytes() uses the default charset; the result must be 16, 24 or 32 bytes long to
        // be a valid AES key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
