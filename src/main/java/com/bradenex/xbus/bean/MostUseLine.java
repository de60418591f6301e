/*
 * Row of the most_use_line table mapped through afinal annotations, holding an id, lineName in
 * column line_name, an alive flag and a position. MostUseItem extends it, so the same fields also
 * back the display rows.
 */
package com.bradenex.xbus.bean;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "most_use_line")
public class MostUseLine {
    private int id;
    @Property(column = "line_name")
    private String lineName;
    private boolean alive;
    /**
     * position is a plain int, and nothing here keeps it unique or ordered across rows.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public MostUseLine setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getId() {
        return id;
    }

    public MostUseLine setId(int id) {
        this.id = id;
        return this;
    }

    public String getLineName() {
        return lineName;
    }

    public MostUseLine setLineName(String lineName) {
        this.lineName = lineName;
        return this;
    }

    public boolean isAlive() {
        return alive;
    }

    public MostUseLine setAlive(boolean alive) {
        this.alive = alive;
        return this;
    }
}
