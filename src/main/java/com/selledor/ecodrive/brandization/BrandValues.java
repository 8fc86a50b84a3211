package com.selledor.ecodrive.brandization;

import com.selledor.ecodrive.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-brand values. Models holds the names and pictures of the vehicle models known by code; a
 * code with no entry gets the default picture.
 */
public class BrandValues {

	public static class Models {

		public static final Map<Integer, String> MODELS = new HashMap<Integer, String>();

		public static final Map<Integer, Integer> MODELS_PICTURES = new HashMap<Integer, Integer>();

		public static final int DEFAULT_MODEL_PICTURE = R.drawable.ecodrive_fiat_logo;
	}
}
