/*
 * Gson model of an id and name pair whose equality and hash depend on the id alone, so two objects
 * with the same id are equal even when their names differ.
 */
package com.cyrero.app.Model.Belanja;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class anak {
    @SerializedName("id")
    public Long id;
    @SerializedName("nama")
    public String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact class matches, so subclasses never compare equal.
        if (o == null || anak.class != o.getClass()) return false;
        anak anak = (anak) o;
        // This object's id must be non-null, since equals is called on it; a null id on the other
        // object just gives false.
        return id.equals(anak.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects always share a hash.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "anak{" +
                "id=" + id +
                ", nama='" + name + '\'' +
                '}';
    }
}
