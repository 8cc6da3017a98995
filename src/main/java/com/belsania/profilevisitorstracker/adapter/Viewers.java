/*
 * Plain data holder that the list screens fill and the adapter reads. The adapter shows name when
 * show is true and firstname otherwise, and loads image as a picture URL.
 */
package com.belsania.profilevisitorstracker.adapter;

// One person of a list; show stays false while the card is locked
public class Viewers {
    String name;
    String firstname;
    String id;
    String image;
    /**
     * Defaults to false, so a new card starts locked until setShow(true) is called.
     */
    boolean show;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
