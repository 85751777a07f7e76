package net.pelnonor.komutta2.train.station.model;

/**
 * Station id, name and code, without coordinates or type.
 */
public class StationSummary {

    private int id;
    private String name;
    private String code;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }


}
