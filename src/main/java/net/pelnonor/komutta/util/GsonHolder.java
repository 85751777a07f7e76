package net.pelnonor.komutta.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The Gson of the central server's JSON: keys in lower case with underscores (sinceDate is since_date). */
public enum GsonHolder {
    INSTANCE;

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public Gson getGson() {
        return gson;
    }
}
