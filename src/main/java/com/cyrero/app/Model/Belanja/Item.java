/*
 * Gson-mapped store item: the nested product, its selling price and stock, and wholesale settings
 * that lower the unit price by grosirDiskon once the quantity reaches minGrosir.
 */
package com.cyrero.app.Model.Belanja;

import com.google.gson.annotations.SerializedName;

public class Item {

@SerializedName("id")
private Long id;
@SerializedName("item")
private anak item;
@SerializedName("hargaJual")
private Long hargaJual;
@SerializedName("stok")
private Long stok;
    @SerializedName("grosir")
    private Boolean grosir = false;
    @SerializedName("minGrosir")
    private Long minGrosir = 0L;
    @SerializedName("grosirDiskon")
    private Long grosirDiskon = 0L;



public anak getItem() {
return item;
}



    public Boolean getGrosir() {
        return grosir;
    }


    public Long getGrosirDiskon() {
        return grosirDiskon;
    }








    public Long getHargaJual() {
return hargaJual;
}



public Long getId() {
return id;
}



    public Long getMinGrosir() {
        return minGrosir;
    }



    public Long getStok() {
return stok;
}

@Override
public String toString() {
return "Item{" +
"anak=" + item +
", harga=" + hargaJual +
", stok=" + stok +
 '}';
}
}
