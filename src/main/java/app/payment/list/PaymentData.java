/*
 * Keeps payment data in static parallel arrays and builds list models from them on request.
 * getPaymentTypes lists the payment types, getMethodsByType filters methods by type id, and
 * getGuideSteps filters transfer guides by method id. Entries at the same index across typeNames
 * and typeIds, across the four method arrays, and across the three guide arrays describe one item,
 * so each group must keep equal length and order.
 */
package app.payment.list;

import com.cyrero.app.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentData {

    /**
     * Type ids 1 and 2 are the values that methodTypes refers to.
     */
    public static String[] typeNames = {"Instant Payment", "Transfer Bank"};
    public static int[] typeIds = {1, 2};

    /**
     * Index i across methodNames, methodIds, methodTypes and methodIcons is one method. For
     * example, index 4 is BRI with id 5, type 2 and the bri icon.
     */
    public static String[] methodNames = {"Go-pay", "Ovo", "Link aja", "Dana", "BRI", "BCA"};
    public static int[] methodIds = {1, 2, 3, 4, 5, 6};
    public static int[] methodTypes = {1, 1, 1, 1, 2, 2};
    public static int[] methodIcons = {R.drawable.gopay, R.drawable.ovo, R.drawable.linkaja, R.drawable.dana, R.drawable.bri, R.drawable.bca};

    // Transfer guides; guideIcons holds the image and guideTypes the method id of each guide
    public static String[] guideTexts = {
            "1. Masukan Kartu ATM\n" +
                    "2. Pilih “Bahasa Indonesia”\n" +
                    "3. Pilih Lanjutkan\n" +
                    "4. Masukan PIN ATM\n" +
                    "5. Pilih Transaksi Lain\n" +
                    "6. Pilih Transfer\n" +
                    "7. Selanjutnya Pilih Bank BRI\n" +
                    "8. Masukan Nomor Rekening 0000-00-000000-00-0 (a.n Budi Santoso)-> BENAR\n" +
                    "9. Masukan Jumlah Tagihan Yang Ingin Dibayarkan -> BENAR\n" +
                    "10. Konfirmasi Transfer -> YA\n" +
                    "11. Transaksi Selesai",
            "1. Pertama anda harus menemukan ATM yang terdapat logo ATM Bersama\n" +
                    "2. Masukkan kedalam dan kartu ATM anda ke Mesin ATM\n" +
                    "3. Masukkan Nomor PIN anda seperti biasa\n" +
                    "4. Pilih [ Transfer ] pada Menu ATM\n" +
                    "5. Pilih [ Transfer ke Bank lain ] atau [ Transfer ke ATM Bersama ]\n" +
                    "6. Masukkan Kode Bank 002 dan Nomor Rekening Penerima yaitu (012) 0000-00-000000-00-0 (a.n Budi Santoso).\n" +
                    "7. Kemudian masukkan jumlah uang yang akan ditransfer (pastikan angkanya benar)\n" +
                    "8. Layar ATM akan menampilkan data transaksi yang akan diproses. Pilih YA jika semua data telah benar.\n" +
                    "9. Mesin ATM akan mengeluarkan STRUK ATM sebagai bukti transaksi",
            "1. Masukan Kartu ATM\n" +
                    "2. Masukan PIN ATM\n" +
                    "3. Pilih Transaksi Lain\n" +
                    "4. Pilih Transfer\n" +
                    "5. Selanjutnya Pilih Bank BCA\n" +
                    "6. Masukan Nomor Rekening 0000 0000 00 (a.n Budi Santoso)-> BENAR\n" +
                    "7. Masukan Jumlah Tagihan Yang Ingin Dibayarkan -> BENAR\n" +
                    "8. Konfirmasi Transfer -> YA\n" +
                    "9. Transaksi Selesai",
            "1. Pertama anda harus menemukan ATM yang terdapat logo ATM Bersama\n" +
                    "2. Masukkan kedalam dan kartu ATM anda ke Mesin ATM\n" +
                    "3. Masukkan Nomor PIN anda seperti biasa\n" +
                    "4. Pilih [ Transfer ] pada Menu ATM\n" +
                    "5. Pilih [ Transfer ke Bank lain ] atau [ Transfer ke ATM Bersama ]\n" +
                    "6. Masukkan Kode Bank 002 dan Nomor Rekening Penerima yaitu (014) 0000 0000 00 (a.n Budi Santoso).\n" +
                    "7. Kemudian masukkan jumlah uang yang akan ditransfer (pastikan angkanya benar)\n" +
                    "8. Layar ATM akan menampilkan data transaksi yang akan diproses. Pilih YA jika semua data telah benar.\n" +
                    "9. Mesin ATM akan mengeluarkan STRUK ATM sebagai bukti transaksi"
    };

    public static int[] guideIcons = {R.drawable.atm_bri, R.drawable.atm_bersama, R.drawable.bca, R.drawable.atm_bersama};
    public static int[] guideTypes = {5, 5, 6, 6};

    /**
     * Returns the methods whose methodTypes entry equals type, and stores each method's id in the
     * PaymentOption type field. For example, type 2 matches indices 4 and 5 and gives BRI (5) and
     * BCA (6). A type with no match gives an empty list. A PaymentOption is built on every pass
     * but added only on a match.
     */
    public static List<PaymentOption> getMethodsByType(int type) {
        List<PaymentOption> data = new ArrayList<>();
        for (int i = 0; i < methodNames.length; i++) {
            PaymentOption newItem = new PaymentOption();
            if (methodTypes[i] == type) {
                newItem.setIconRes(methodIcons[i]);
                newItem.setName(methodNames[i]);
                newItem.setType(methodIds[i]);
                data.add(newItem);
            }
        }
        return data;
    }

    /**
     * Returns one TransferOption per typeNames entry, in array order, with selected left false.
     */
    public static List<TransferOption> getPaymentTypes() {
        List<TransferOption> data = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            TransferOption newItem = new TransferOption();
            newItem.setTitle(typeNames[i]);
            newItem.setId(typeIds[i]);
            data.add(newItem);
        }
        return data;
    }

    /**
     * Returns the guides whose guideTypes entry equals the given method id. For example, 5 matches
     * indices 0 and 1, giving the atm_bri and atm_bersama guides, and 6 matches indices 2 and 3.
     * Any other id gives an empty list.
     */
    public static List<TutorialStep> getGuideSteps(int type) {
        List<TutorialStep> data = new ArrayList<>();
        for (int i = 0; i < guideTexts.length; i++) {
            if (guideTypes[i] == type) {
                TutorialStep newItem = new TutorialStep();
                newItem.setImageRes(guideIcons[i]);
                newItem.setText(guideTexts[i]);
                data.add(newItem);
            }
        }
        return data;
    }
}
