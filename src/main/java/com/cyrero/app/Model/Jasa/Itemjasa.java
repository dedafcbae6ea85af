/*
 * Holds one service listing as Gson maps it from the server's JSON, where each @SerializedName
 * gives the JSON key for its field. It carries the name, address, phone, coordinates, expiry,
 * owner, images, the packages on offer, and image and view counts split into paid and free
 * amounts. ItemImage pairs an image file name with a flag that can be changed after parsing
 * through setViewed.
 */
package com.cyrero.app.Model.Jasa;

import app.jasa.JasaSummary;
import com.google.gson.annotations.SerializedName;

import com.cyrero.app.Model.user.User;

import java.util.List;

public class Itemjasa{

    /**
     * The key "id" lands in jasaId; BeliPaket sends getJasaId as the service id when buying a
     * package.
     */
    @SerializedName("id")
    public Long jasaId;

    @SerializedName("nama")
    public String nama;

    @SerializedName("alamat")
    public String alamat;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("telp")
    public String telp;

    @SerializedName("expire")
    public String expire;

    @SerializedName("text")
    public String text;

    /**
     * Primitive, so a missing key leaves false, while boxed fields such as viewers and jmlView
     * stay null.
     */
    @SerializedName("visible")
    public boolean visible;

    @SerializedName("viewers")
    public Long viewers;

    @SerializedName("owner")
    public User owner;

    @SerializedName("image")
    public List<ItemImage> images;

    @SerializedName("paket")
    public List<JasaSummary> paket;

    /**
     * An int, so a missing key reads as 0 here and in jmlImgFree.
     */
    @SerializedName("jmlImg")
    public int jmlImg;

    @SerializedName("jmlImgFree")
    public int jmlImgFree;

    @SerializedName("jmlView")
    public Long jmlView;

    @SerializedName("jmlViewFree")
    public Long jmlViewFree;

    @SerializedName("viewLangganan")
    public long viewLangganan;

    @SerializedName("viewFree")
    public long viewFree;

    public boolean selected;

    public Long getJasaId() {
        return jasaId;
    }

    public String getNama() {
        return nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public User getOwner() {
        return owner;
    }

    public List<ItemImage> getImages() {
        return images;
    }

    public List<JasaSummary> getPaket() {
        return paket;
    }

    public int getJmlImg() {
        return jmlImg;
    }

    public String getTelp() {
        return telp;
    }

    public boolean isVisible() {
        return visible;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getExpire() {
        return expire;
    }

    public int getJmlImgFree() {
        return jmlImgFree;
    }

    public String getText() {
        return text;
    }

    public Long getJmlView() {
        return jmlView;
    }

    public Long getJmlViewFree() {
        return jmlViewFree;
    }

    public long getViewLangganan() {
        return viewLangganan;
    }

    public long getViewFree() {
        return viewFree;
    }

    public Long getViewers() {
        return viewers;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public class ItemImage{

        @SerializedName("namaFile")
        public String fileName;

        @SerializedName("view")
        public boolean viewed;

        public String getFileName() {
            return fileName;
        }

        public boolean isViewed() {
            return viewed;
        }

        public void setViewed(boolean viewed) {
            this.viewed = viewed;
        }
    }
}
