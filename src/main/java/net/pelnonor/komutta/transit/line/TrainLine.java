package net.pelnonor.komutta.transit.line;

import net.pelnonor.komutta.route.model.RouteRecord;

/**
 * A train line to draw: its name, its colour (train_line.color) and its stations in map order.
 */
public class TrainLine extends RouteRecord {

    public TrainLine(String name) {
        super(name);
    }

    /**
     * The code of a line is its colour, "#RRGGBB".
     */
    public void setCode(String code) {
        this.color = code;
    }
}
