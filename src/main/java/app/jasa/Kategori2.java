package app.jasa;

import c.e.c.v.c_2;

public class Kategori2 {
    @c_2("id")
    public Long id;
    @c_2("nama")
    public String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name, so widgets that show items through toString display it.
     */
    public String toString(){
        return name;
    }
}
