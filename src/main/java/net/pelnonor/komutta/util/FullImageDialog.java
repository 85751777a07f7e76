/*
 * newInstance stores the base URL and picture name as fragment arguments, so they survive the
 * dialog being recreated. onCreateDialog builds the URL through pictureUrl and has Picasso load it
 * into an ImageView inside an AlertDialog.
 */
package net.pelnonor.komutta.util;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.pelnonor.komutta.retrofit.ServerSettings;

/**
 * Shows a check-in picture at full size. The picture is asked from the central server's
 * full-picture servlet (baseUrl, or the default one when baseUrl is empty) by its name.
 */
public class FullImageDialog extends DialogFragment {

    static final String FULL_PICTURE_URL = "http://192.168.1.9:8080/KomuttaCentral/sync/unreg/FullPictureSP";

    /**
     * Use this instead of the constructor, because the arguments are the only state the fragment
     * reads back.
     */
    public static FullImageDialog newInstance(String baseUrl, String path) {
        FullImageDialog dialog = new FullImageDialog();
        Bundle args = new Bundle();
        args.putString("base_url", baseUrl);
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    static String pictureUrl(String baseUrl, String path) {
        // A null base URL and an empty one both select FULL_PICTURE_URL.
        String base = baseUrl == null || baseUrl.isEmpty() ? FULL_PICTURE_URL : baseUrl;
        // Uri.encode escapes the name so that spaces or slashes in it stay part of the query
        // value; for example, "a b.jpg" becomes "a%20b.jpg".
        return ServerSettings.pictureUrl(base) + "?name=" + Uri.encode(path);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        String url = pictureUrl(getArguments().getString("base_url"), getArguments().getString("path"));
        // Picasso loads in the background, so the dialog shows at once and the image appears when
        // it arrives. The OK button has no listener and only dismisses the dialog.
        Picasso.with(getActivity()).load(url).into(imageView);
        return new AlertDialog.Builder(getActivity())
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
