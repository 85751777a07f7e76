/*
 * A bean for one favourite: an id, a FavType, a name and a param string, all held and returned as
 * set.
 */
package net.pelnonor.komutta.model;

import net.pelnonor.komutta.model.enums.FavType;

/**
 * One row of the favorite table of user.db, as FavoriteDao reads it.
 */
public class Favorite {
    /**
     * A boxed Long, so unlike the primitive ids of other models it can be null.
     */
    private Long id;
    private FavType type;
    private String name;
    private String param;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public FavType getType() {
        return type;
    }

    public void setType(FavType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
