package app.jasa;

import c.e.c.v.c_2;

/**
 * imageCount is a primitive and starts at 0. The Long fields start null and must be checked before
 * unboxing.
 */
public class JasaSummary {
    @c_2("id")
    public Long id;
    @c_2("nama")
    public String name;
    @c_2("jmlViews")
    public Long viewCount;
    @c_2("jmlImg")
    public int imageCount;
    @c_2("harga")
    public Long price;

    public Long getPrice(){
        return price;
    }

    public Long getId() {
        return id;
    }

    public int getImageCount() {
        return imageCount;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString(){
        return this.name;
    }
}
