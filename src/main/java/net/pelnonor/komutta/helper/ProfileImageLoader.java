/*
 * Loads the Firebase user's profile photo into an ImageView with Picasso, showing a person
 * placeholder until the image arrives and filling the view with a centre crop.
 */
package net.pelnonor.komutta.helper;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.google.firebase.auth.FirebaseUser;

import net.quamevel.transroute.R;

public class ProfileImageLoader
{

	public static void loadProfilePicture(Context context, FirebaseUser user, ImageView imageView)
	{
		// user must not be null.
		Uri photoUrl = user.getPhotoUrl();
		Picasso.with(context)
				  .load(photoUrl)
				  .placeholder(R.drawable.ic_person_black_68dp)
				  .fit()
				  .centerCrop()
				  .into(imageView);
	}
}
