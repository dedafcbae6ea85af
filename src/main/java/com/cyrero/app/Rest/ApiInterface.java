/*
 * Declares the Retrofit endpoints the app calls on its backend, relative to the base URL of
 * whichever Retrofit instance creates the interface (ImageZoom gets one from
 * ApiClient.createRetrofit()). Each method only builds a Call; nothing is sent until the caller
 * executes or enqueues it, and nearly every response body is parsed into Feedback around the
 * payload type given as its generic argument. Some flows need ids from earlier calls: stock
 * browsing goes from warehouse to category, then brand, then item, and area lookup goes from
 * province to its sub-areas.
 */
package com.cyrero.app.Rest;

import app.history.ui.OrderKat;
import app.history.ui.ShippedOrder;
import app.jasa.list.ServiceCategory;
import app.jasa.list.ServiceContact;
import app.jasa.JasaSummary;
import app.jasa.Katjasa;

import com.cyrero.app.DataSementara.BannerGet;
import com.cyrero.app.DataSementara.ServiceGet;
import com.cyrero.app.History.OrderItem;
import com.cyrero.app.Model.Area;
import com.cyrero.app.Model.Belanja.CO;
import com.cyrero.app.Model.Belanja.Item;
import com.cyrero.app.Model.Belanja.Kategori;
import com.cyrero.app.Model.Belanja.Merek;
import com.cyrero.app.Model.Belanja.Wh;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Invoice;
import com.cyrero.app.Model.Jasa.Itemjasa;
import com.cyrero.app.Model.Versi;
import com.cyrero.app.Model.user.User;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET("v1/version/{app}")
    Call<Feedback<Versi>> cekVersion(@Path("app") String versionApps, @Query("version") long version);

    @GET("v1/banner/")
    Call<Feedback<List<BannerGet>>> getBanner(@Query("loc") String sLoc);

    /*
     * Layanan User
     */

    @GET("v1/user/cek/{type}/{telp}/")
    Call<Feedback> cek(@Path("telp") String mTelp, @Path("type") byte type, @Query("pass") byte[] sPass);

    /**
     * As in cek, telp is the first argument but fills the second path segment, because
     * placeholders bind by name. This variant reads the result as Boolean and types pass as a
     * nullable Long, so a null pass leaves the parameter out entirely.
     */
    @GET("v1/user/cek/{type}/{telp}/")
    Call<Feedback<Boolean>> cekWithoutPassword(@Path("telp") String mTelp, @Path("type") byte type, @Query("pass") Long sPass);

    @POST("v1/token/register")
    Call<Feedback<Void>> registerToken(@Query("token") String token, @Query("app") String app);

    /**
     * Every field, including the byte-array password and pin, goes into the query string of this
     * POST; no request body is declared.
     */
    @POST("v1/user/save")
    Call<Feedback<User>> register(
            @Query("nomor") String nomor,
            @Query("nama") String nama,
            @Query("pass") byte[] pass,
            @Query("alamat") String alamat,
            @Query("pin") byte[] pin,
            @Query("id") String id
    );
    /**
     * Returns the User wrapped in Feedback on success; type and id are sent alongside the
     * credentials as plain query values.
     */
    @GET("v1/user/login")
    Call<Feedback<User>> login(
            @Query("nomor") String nomor,
            @Query("pass") byte[] pass,
            @Query("type") String type,
            @Query("id") String id
    );
    @PUT("v1/user/logout")
    Call<Feedback<Void>> logout(
            @Query("token")String token);

    //region Profile Edit

    @GET("v1/user/pin")
    Call<Feedback<Boolean>> cekPin(@Query("id") Long id, @Query("pin") String pin);

    @GET("v1/user/forget")
    Call<Feedback<String>> cekAvailable(
            @Query("telp") String telp
    );

    @GET("v1/user/reset")
    Call<Feedback<User>> resetPassword(
            @Query("token") String token,
            @Query("pass") byte[] password,
            @Query("id") String id
    );

    /**
     * The profile edit calls carry no user id, so the URLs alone do not say which account is
     * changed.
     */
    @PUT("v1/user/edit/profil")
    Call<Feedback<Void>> editProfil(
            @Query("alamat") String alamat,
            @Query("nama") String nama,
            @Query("pass_enc") byte[] sPassEnc
    );

    @PUT("v1/user/edit/password")
    Call<Feedback<Void>> editPass(@Query("pass") byte[] baru);

    @PUT("v1/user/edit/pin")
    Call<Feedback<Void>> editPin(@Query("pin") byte[] pin, @Query("pass_enc") byte[] sPassEnc);

    @PUT("v1/user/edit/username")
    Call<Feedback<Void>> editUserTelp(@Query("telp") String telp);

    //endregion
    /*
     * Daftar barang WH, Kategori, Merk, Item
     */

    @GET("v1/area/all")
    Call<Feedback<List<String>>> getArea();

    /**
     * Province list; the id of a chosen province is what getByProv takes to list the areas under
     * it.
     */
    @GET("v1/area/")
    Call<Feedback<List<Area>>> getProv();

    @GET("v1/area/{prov}")
    Call<Feedback<List<Area>>> getByProv(@Path("prov")Long prov);

    /**
     * Start of the stock browsing chain: warehouses near a point, then getKat with a warehouse id,
     * getMerek with warehouse and category, and getItem with all three, each step adding one path
     * segment. The longitude key is literally "long".
     */
    @GET("v1/stock/")
    Call<Feedback<List<Wh>>> getWh(@Query("lat") double lat, @Query("long") double lng);

    @GET("v1/promo/{wh}")
    Call<Feedback<List<Item>>>getPromo(@Path("wh")Long wh);

    /**
     * Same path shape as getPromo, but the segment here is an item id and the body is read as a
     * single Item rather than a list.
     */
    @GET("v1/promo/{item}")
    Call<Feedback<Item>>getItemOne(@Path("item")Long item);

    @GET("v1/stock/{wh}/")
    Call<Feedback<List<Kategori>>> getKat(@Path("wh") Long wh);

    @GET("v1/stock/{wh}/{kat}/")
    Call<Feedback<List<Merek>>> getMerek(@Path("wh") Long wh, @Path("kat") Long kat);

    @GET("v1/stock/{wh}/{kat}/{mer}/")
    Call<Feedback<List<Item>>> getItem(@Path("wh") Long wh, @Path("kat") Long kat, @Path("mer") Long mer);

    /*
     * Daftar Order & Invoice
     */

    @GET("v1/invoice/")
    Call<Feedback<List<Invoice>>>getListInvoice();

    /**
     * List values repeat the parameter name once per element: items [5, 9] with jml [2, 1] gives
     * item=5&item=9&jml=2&jml=1, so a quantity lines up with its item only by its position in the
     * list.
     */
    @GET("v1/order/checkout")
    Call<Feedback<CO>>checkOut(
            @Query("item")List<Long> items,
            @Query("jml")List<Long> jml,
            @Query("wh")Long wh,
            @Query("latKirim")double latKirim,
            @Query("lngKirim")double lngKirim
    );

    /**
     * Takes the same items, quantities, warehouse and delivery point as checkOut plus a payment
     * method id (metode); although a POST, everything still goes in the query string.
     */
    @POST("v1/order/save")
    Call<Feedback<String>> order(
            @Query("item") List<Long> items,
            @Query("jml") List<Long> jml,
            @Query("wh") Long wh,
            @Query("latKirim") double latKirim,
            @Query("lngKirim") double lngKirim,
            @Query("metode")Long metode
    );

    @PUT("v1/order/{id}/cancel")
    Call<Feedback<Boolean>> setCancelOrder(@Path("id") Long id);

    /**
     * The escaped quotes in the part name make the Content-Disposition header read name="file";
     * filename="image", so the image part is sent as a named file upload rather than a plain form
     * field.
     */
    @Multipart
    @POST("v1/invoice/save/image")
    Call<Feedback<Void>> saveBukti(@Part("nomor") String nomor, @Part("file\"; filename=\"image\" ") RequestBody file);

    /*
     * Chat Services
     */

    @POST("v1/chat/send")
    Call<Feedback<String>> sendChat(
            @Query("target")String uid,
            @Query("text")String message,
            @Query("room-id")String room,
            @Query("title")String type
    );

    /**
     * Uses the same filename trick as saveBukti; the text parts and the image are written into the
     * multipart body in the order declared here.
     */
    @Multipart
    @POST("v1/chat/send/image")
    Call<Feedback<String>> sendImageChat(
            @Part("title")String type,
            @Part("target")String uid,
            @Part("file\"; filename=\"image\" ") RequestBody file,
            @Part("room-id")String room
    );

    /**
     * The location is passed as a preformatted string in the text parameter, like an ordinary chat
     * message.
     */
    @POST("v1/chat/send/location")
    Call<Feedback<Void>> sendLocationChat(
            @Query("target")String target,
            @Query("text")String location,
            @Query("room-id")String room
    );

    @GET
    @Streaming
    Call<Feedback<ResponseBody>> downloadImage(@Url String fileUrl);

    //region Jasa
    @GET("v1/jasa/")
    Call<Feedback<List<Katjasa>>>getKatjasa();

    //region Cek

    @GET("v1/jasa/user/cek")
    Call<Feedback<Boolean>> cekJasa();

    /**
     * The ex value is passed straight through as a query parameter.
     */
    @GET("v1/jasa/paket/")
    Call<Feedback<List<JasaSummary>>>getPaket(@Query("ex") int ex);

    @POST("v1/invoice/save/jasa")
    Call<Feedback<Invoice>>beliPaket(@Query("item")Long item, @Query("paket")Long id);

    //endregion

    @GET("v1/jasa/user/")
    Call<Feedback<List<Itemjasa>>>getAllOwn();

    @GET("v1/jasa/user/{id}")
    Call<Feedback<Itemjasa>>getOne(@Path("id") Long id);

    @POST("v1/jasa/{kat}/save")
    Call<Feedback<Void>>saveJasa(@Path("kat")Long kat,@Query("nama") String nama);

    @PUT("v1/jasa/{id}/add")
    Call<Feedback<Void>>addOne(@Path("id") Long id, @Query("phoneId") String phoneId);

    /**
     * The item id goes into the URL path, while the slot index and the image travel as multipart
     * parts.
     */
    @Multipart
    @POST("v1/jasa/{item}/save/image")
    Call<Feedback<Void>>saveImg(@Part("index") int index, @Path("item") long item, @Part("file\"; filename=\"image\" ") RequestBody file);

    /**
     * Boxed Double lets lat and lng be null, which drops them from the query, as a null search
     * does.
     */
    @GET("v1/jasa/{kat}")
    Call<Feedback<List<Itemjasa>>>getItemJasa(@Path("kat")Long kat, @Query("lat") Double lat, @Query("long") Double lng, @Query("search") String search);

    @GET("v1/recap/jasa")
    Call<Feedback<List<Object>>>reqViewers(@Query("id")Long id, @Query("bulan")String bulan);

    //region EDIT JASA

    @PUT("v1/jasa/{item}/edit/name")
    Call<Feedback<Void>>editName(@Path("item")long item, @Query("baru") String baru);

    @PUT("v1/jasa/{item}/edit/desc")
    Call<Feedback<Void>>editDesc(@Path("item")long item, @Query("baru") String baru);

    @PUT("v1/jasa/{item}/edit/telp")
    Call<Feedback<Void>>editTelp(@Path("item")long item, @Query("baru") String baru, @Query("whatsapp") boolean whatsapp);

    @PUT("v1/jasa/{item}/edit/show")
    Call<Feedback<Void>>editShow(@Path("item")long item, @Query("baru") boolean baru);

    /**
     * baru1 carries latitude and baru2 longitude; baru, kab and prov are text sent next to the
     * coordinates.
     */
    @PUT("v1/jasa/{item}/edit/loc")
    Call<Feedback<Void>>editLoc(@Path("item")long item,@Query("baru1") double lat, @Query("baru2") double lng, @Query("baru") String baru, @Query("kab") String kab, @Query("prov") String prov);

    /**
     * Switches the visibility of one stored image of an item, chosen by its file name.
     */
    @PUT("v1/jasa/{item}/edit/image")
    Call<Feedback<Void>>editShowImage(@Path("item") Long item, @Query("fileName")String fileName, @Query("show")boolean show);


    //endregion


    //endregion

    //region OrderDigital

    @GET("v1/order/all/{status}")
    Call<Feedback<List<OrderKat>>>getOrderWH(@Path("status")int status);

    /**
     * Same URL pattern as getOrderWH; only the declared type differs, so the converter builds
     * ShippedOrder objects instead of OrderKat.
     */
    @GET("v1/order/all/{status}")
    Call<Feedback<List<ShippedOrder>>>getOrderDikirim(@Path("status")int status);

    /**
     * The placeholder is named kat but is bound to the id argument, since binding follows the
     * annotation name.
     */
    @GET("v1/order/{kat}")
    Call<Feedback<OrderItem>>getOrderDetails(@Path("kat")long id);

    //endregion


    //region NoPen

    @GET("v1/news/")
    Call<Feedback<List<ServiceGet>>>getNews();

    @GET("v1/nopen/")
    Call<Feedback<List<ServiceCategory>>>getKatnopen();

    /**
     * Category id goes in the path; search and the nullable coordinates are optional query
     * filters.
     */
    @GET("v1/nopen/{kat}/")
    Call<Feedback<List<ServiceContact>>>getItemByKat(@Path("kat")long id, @Query("search") String search, @Query("lat") Double lat, @Query("long") Double lng);

    //endregion
}
