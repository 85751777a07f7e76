/*
 * Rewrites picture paths from the server into full addresses built by ServerSettings, and cuts
 * thumbnail paths out of full links.
 */
package net.pelnonor.komutta.helper;

import android.util.Log;

import net.pelnonor.komutta.retrofit.ServerSettings;

public class PictureLinkHelper
{

	public static String toFullImageUrl(String imageUrl)
	{
		if (imageUrl != null)
		{
			// Keeps the text from the first "image" onward; if "image" is missing, indexOf gives
			// -1 and substring throws.
			return ServerSettings.pictureUrl("http://192.168.1.9:8080/KomuttaCentral/" + imageUrl.substring(imageUrl.indexOf("image")));
		}
		else
		{
			return "";
		}
	}

	public static String extractThumbnailPath(String url)
	{
		Log.d("PictureLinkHelper", "Picture link original url: " + url);
		String thumbnail = "";
		if(!"".equals(url))
		{
			// Keeps the text starting five characters after the end of the first "thumbnail". If
			// "thumbnail" is missing, the start is -1 + 9 + 5 = 13. A null url reaches indexOf and
			// throws.
			thumbnail = url.substring(url.indexOf("thumbnail") + "thumbnail".length() + 4 + 1);
		}
		return thumbnail;
	}
}
