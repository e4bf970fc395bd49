/*
 * Serializable value for one server node, holding an id and a name; whether it is a group comes
 * from the subclass through get_isGroup, which is false here.
 */
package com.melvolor.vmsReview.DataObject;

import java.io.Serializable;
import java.util.Objects;

/** A group or a camera of the server; the server identifies it by its id. */
public class MobileBaseInfo implements Serializable {
    private String id;
    private String name;

    public String get_Id() {
        return id;
    }

    public void set_Id(String id) {
        this.id = id;
    }

    public String get_Name() {
        return name;
    }

    public void set_Name(String name) {
        this.name = name;
    }

    public boolean get_isGroup() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same runtime class with equal id and name, so a camera and a group
        // sharing an id differ; FavoriteListService.contains depends on this.
        return o != null && o.getClass() == getClass()
                && Objects.equals(id, ((MobileBaseInfo) o).id) && Objects.equals(name, ((MobileBaseInfo) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
