package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.LruCache;
import android.widget.ImageView;

import com.selledor.ecodrive.utils.MessageUtility;

import java.io.File;
import java.io.IOException;

/**
 * Static bitmap cache keyed by path. Blurred variants are stored under the path plus "_blurred".
 * Once the cached bitmaps pass an eighth of the heap, the least recently used ones are dropped.
 */
public class BitmapCache
{
	public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			return value.getByteCount();
		}
	};

	public static Bitmap loadBitmap(Context ctx, String imagePath)
	{
		File file = new File(imagePath);

		// The file check comes before the cache lookup, so a cached bitmap is no longer returned
		// once its file is gone.
		if(!file.exists())
			return null;

		if(imagePath != null && imagePath.length() > 0)
		{
			// Keys are the raw path strings, so two spellings of one file are cached separately.
			if(bitmapCache.get(imagePath) != null)
				return bitmapCache.get(imagePath);
		}

		try
		{
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse("file://" + imagePath));
			if(bitmap != null)
				bitmapCache.put(imagePath, bitmap);
			return bitmap;
		}
		catch(IOException e)
		{
			MessageUtility.printStackTrace(e);
		}

		return null;
	}

	public static void setImageFromFile(ImageView imageView, String imagePath, Drawable placeholderDrawable)
	{
		if(imagePath != null && imagePath.length() > 0)
		{
			Bitmap b;

			b = loadBitmap(imageView.getContext(), imagePath);

			if(b != null)
			{
				imageView.setImageBitmap(b);
				return;
			}
		}

		// add place holder drawable
		if(imageView.getDrawable() != placeholderDrawable)
			imageView.setImageDrawable(placeholderDrawable);
	}

	public static void setBlurredImage(Context ctx,
	                                   ImageView imageView,
	                                   String imagePath,
	                                   Drawable placeholderDrawable)
	{

		if(imagePath != null && imagePath.length() > 0)
		{
			Bitmap blurredUnScaledBitmap;

			// A cached blurred version skips both decoding and blurring.
			if(bitmapCache.get(imagePath + "_blurred") != null)
			{
				imageView.setImageBitmap(bitmapCache.get(imagePath + "_blurred"));
				return;
			}

			// This also caches the unblurred bitmap under the plain path.
			blurredUnScaledBitmap = loadBitmap(imageView.getContext(), imagePath);

			if(blurredUnScaledBitmap != null)
			{
				Bitmap blurredBitmap = blurBitmap(ctx, blurredUnScaledBitmap);
				bitmapCache.put(imagePath + "_blurred", blurredBitmap);
				imageView.setImageBitmap(blurredBitmap);
				return;
			}
		}

		// add place holder drawable
		if(imageView.getDrawable() != placeholderDrawable)
			imageView.setImageDrawable(placeholderDrawable);
	}

	private static Bitmap blurBitmap(Context context, Bitmap bitmap)
	{
		if(bitmap == null)
			return null;

		// Copy of the bitmap that receives the blurred output
		Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), false);

		// Instantiate a new Renderscript
		RenderScript rs = RenderScript.create(context);

		// Create an Intrinsic Blur Script using the Renderscript
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		// Create the in/out Allocations with the Renderscript and the in/out bitmaps
		Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
		// The intrinsic works on U8_4 elements, so source bitmaps are expected to be ARGB_8888.
		Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

		// Set the radius of the blur
		blurScript.setRadius(15f);

		// Perform the Renderscript
		blurScript.setInput(allIn);
		// The blur radius of 15 lies within the maximum of 25 that ScriptIntrinsicBlur accepts.
		blurScript.forEach(allOut);

		// Copy the final bitmap created by the out Allocation to the outBitmap
		allOut.copyTo(outBitmap);

		// Release the native RenderScript resources
		allIn.destroy();
		allOut.destroy();
		blurScript.destroy();
		rs.destroy();
		return outBitmap;
	}

}
